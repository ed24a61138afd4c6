/*
 * Finds or creates one tagged FileChooserFragment on the activity hosting the WebView and forwards
 * the chooser request to it, so picker results come back through that fragment.
 */
package com.netease.mail.dealer.wxenvironment

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

class WebFileChooserLauncher {

    private val fragmentTag = "WXFileChooserFragment"

    fun chooseFile(webView: WebView,
                   filePathCallback: ValueCallback<Array<Uri>>,
                   fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        val context = webView.context
        val activity = context as FragmentActivity
        var fragment = findFileChooserFragment(activity)
        if(fragment == null) {
            fragment = FileChooserFragment()
            // 添加到不可见 fragment
            val fm = activity.supportFragmentManager
            fm.beginTransaction()
                    .add(fragment, fragmentTag)
                    .commitAllowingStateLoss()
            // Running pending transactions attaches the fragment right away, which it needs before
            // it can start an activity for a result.
            fm.executePendingTransactions()
        }
        return fragment.chooseFile(filePathCallback, fileChooserParams)
    }

    private fun findFileChooserFragment(activity: FragmentActivity): FileChooserFragment? {
        // Returns null when no fragment has the tag or the tagged fragment is of another type.
        return activity.supportFragmentManager.findFragmentByTag(fragmentTag) as? FileChooserFragment
    }
}
