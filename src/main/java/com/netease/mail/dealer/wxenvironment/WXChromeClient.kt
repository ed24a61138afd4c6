/*
 * WebView chrome client that reports page titles to an optional listener, logs console output and
 * hands file selection to WebFileChooserLauncher. The listener can be replaced, or cleared with
 * null, at any time.
 */
package com.netease.mail.dealer.wxenvironment

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.netease.mail.dealer.hybrid.HybridChromeClient
import com.netease.mail.dealer.fundamental.log.LogManager

class WXChromeClient(webview: WebView) : HybridChromeClient(webview) {

    private var titleListener: WebViewListener? = null
    private val TAG = "WXChromeClient"
    private val fileChooserLauncher = WebFileChooserLauncher()

    fun setTitleListener(listener: WebViewListener?) {
        titleListener = listener
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        LogManager.info(TAG, "onReceivedTitle $title")
        // A null title is reported as an empty string, so listeners always receive non-null text.
        titleListener?.onTitleChanged(title ?: "")
    }

    override fun onShowFileChooser(webView: WebView,
                                   filePathCallback: ValueCallback<Array<Uri>>,
                                   fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // The launcher's result is returned as is: true only when a picker activity was started.
        return fileChooserLauncher.chooseFile(webView, filePathCallback, fileChooserParams)
    }
    
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        LogManager.info(TAG, "${message?.sourceId()} ${message?.lineNumber()} ${message?.message()}")
        return super.onConsoleMessage(message)
    }
}
