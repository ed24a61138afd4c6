/*
 * A WebView client that routes navigations, recovers from failed loads and injects bridge scripts
 * into each finished page. Links leaving a ts.163.com page open in a separate in-app activity, and
 * you.163.com links are forced to channel_type=1. Whitelisted app schemes are handed to external
 * apps, and all other non-web schemes are dropped. Failed loads go to the asset offline page with
 * the failing URL and a type flag, while SSL errors cancel the load. Requests matching the special
 * URLs launch an activity whose result receiver later loads the returned URL, and page events are
 * forwarded to an optional listener.
 */
package com.netease.mail.dealer.wxenvironment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.netease.mail.dealer.hybrid.HybridWebClient
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.IoUtils
import com.netease.mail.dealer.fundamental.util.NetworkState
import com.netease.mail.dealer.fundamental.util.UIUtil
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig.isTs163Host
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig.isWhiteScheme
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URI
import java.net.URL

class WxWebClient : HybridWebClient() {

    private val TAG = "WXWebClient"

    /**
     * Optional; every forward goes through ?., so events are dropped while no listener is set.
     */
    private var pageCallback: WebViewListener? = null

    fun setPageCallback(callback: WebViewListener?) {
        pageCallback = callback
    }

    /**
     * Key - file name in assets folder, Value - content of JS
     */
    private val resourceCache = HashMap<String, String>()

    /**
     * When false, links from ts.163.com pages to other hosts load in this WebView instead of a new
     * activity.
     */
    private var openInAppEnabled = true

    fun setOpenInAppEnabled(enabled: Boolean) {
        openInAppEnabled = enabled
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        // about:blank is filtered out so the listener never sees the blank placeholder as a page
        // change.
        if (url != null && "about:blank" != url) {
            pageCallback?.onUrlChanged(url)
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && view != null) {
            if (view.title != null && !TextUtils.equals("http://" + view.title, url) && !TextUtils.equals("https://" + view.title, url)) {
                pageCallback?.onTitleChanged(view.title!!)
            }
        }
        LogManager.info(TAG, "doUpdateVisitedHistory $url")
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, urlStr: String?): Boolean {
        // Returning true cancels the load, so a null URL or a view without a context blocks the
        // navigation.
        if (urlStr == null || view?.context == null) {
            return true
        }
        // An empty current URL parses to a Uri with no host, which isTs163Host treats as not
        // ts.163.com.
        val refererUri = if (TextUtils.isEmpty(view.url)) Uri.parse("") else Uri.parse(view.url)
        val targetUri = Uri.parse(urlStr)
        val scheme = targetUri.scheme
        // URLs without a scheme are blocked rather than loaded.
        if (scheme == null || "" == scheme) {
            return true
        }
        val lowerCaseScheme = scheme.lowercase()

        if (lowerCaseScheme.startsWith("http")) {
            // A new activity opens only when a ts.163.com page links to another host, using the
            // package-scoped openurl action; the current page stays as it is.
            if (openInAppEnabled && isTs163Host(refererUri.host) && !isTs163Host(targetUri.host)) {
                view.context.let {
                    val intent = Intent().apply {
                        this.`package` = view.context.packageName
                        this.action = view.context.packageName + ".action.openurl"
                        this.putExtra("INTENT_ENTRY_URL", urlStr)
                        this.putExtra("INTENT_IS_MAIN_TAB", false)
                        this.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    it.startActivity(intent)
                }
                return true
            } else if (targetUri.host != null && targetUri.host!!.contains("you.163.com")) {
                val channelType: String? = targetUri.getQueryParameter("channel_type")
                if (channelType.isNullOrEmpty()) {
                    val paramsNames = targetUri.queryParameterNames
                    return if (paramsNames != null && paramsNames.size == 0) loadWithChannel(view, urlStr + "?channel_type=1") else loadWithChannel(view, urlStr + "&channel_type=1")
                } else if (channelType != "1"){
                    return loadWithChannel(view, urlStr.replace("channel_type=$channelType", "channel_type=1"))
                } else {
                    return false
                }
            }
            return false
        } else if (lowerCaseScheme.startsWith("file")) {
            // file类型的scheme交给WebView自己处理
            return false
        } else if (isWhiteScheme(lowerCaseScheme)) {
            val intent = Intent(Intent.ACTION_VIEW).setData(targetUri)
            val queryIntentActivities = view.context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (queryIntentActivities?.isNotEmpty() == true) {
                try {
                    view.context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return true
        } else {
            LogManager.error(TAG, "ignore shcheme: $lowerCaseScheme")
            return true
        }
    }

    // The URL with channel_type=1 loads in place of the one asked for.
    private fun loadWithChannel(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }

    /**
     * Stops and clears the failed page, then loads the offline page with the failing URL and a
     * type. The type is "offline" when there is no network and "unknow" when connected.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        view?.stopLoading()
        view?.clearView()
        var url = OfflinePage.getOfflineUrl()
        if (failingUrl != null) {
            try {
                // Normalizing first means the prefix check and the appended URL use the same
                // escaped form.
                val normalizeUrl = normalizeUrl(failingUrl)
                if (normalizeUrl.startsWith(OfflinePage.getOfflineUrl())) {
                    // 失败的就是offline page本身, 不再加载offline page
                    return
                }
                url += normalizeUrl + "&type=" + if (NetworkState.getInstance().isConnected) "unknow" else "offline"
            } catch (e: Exception) {
                // If the URL cannot be parsed or rebuilt, the raw failing URL is appended instead.
                url += failingUrl + "&type=" + if (!NetworkState.getInstance().isConnected) "offline" else "unknow"
            }
        }
        // A null failingUrl still loads the offline page, with an empty origin_url.
        view?.loadUrl(url)
    }

    private fun normalizeUrl(url: String): String {
        val urlObj = URL(url)
        // The multi-argument URI constructor percent-encodes characters that are illegal in each
        // component; e.g. a space in the path becomes %20.
        val uri = URI(urlObj.protocol, urlObj.userInfo, urlObj.host, urlObj.port, urlObj.path, urlObj.query, urlObj.ref)
        return uri.toString()
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handleSslError(view, handler, error)
    }

    private fun handleSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        LogManager.info(TAG, "SSL ERROR: ${error?.url}")
        // Every certificate error cancels the load; only the URL is logged.
        handler?.cancel()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (url != null) {
            pageCallback?.onPageStarted(url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.let {
            val resources = it.resources
            // Both scripts are injected on every finished page, including the offline page, always
            // in this order.
            injectAssetScript(it, "WeixinJSBridge.js", resources)
            injectAssetScript(it, "ShareController.js", resources)
        }
        if (url != null) {
            pageCallback?.onPageFinished(url)
        }
    }

    private fun injectAssetScript(view: WebView, name: String, resources: Resources) {
        // Each asset is read once, and later pages reuse the cached text.
        val script = resourceCache[name]
        if (script != null) {
            runJavascript(view, script)
            return
        }
        val stringBuffer = StringBuffer()
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(InputStreamReader(resources.assets.open(name)))
            var readLine = bufferedReader.readLine()
            while (readLine != null) {
                // readLine drops line terminators and they are not added back, so the cached
                // script is a single line.
                stringBuffer.append(readLine)
                readLine = bufferedReader.readLine()
            }
            val content = stringBuffer.toString()
            resourceCache[name] = content
            runJavascript(view, content)
        } catch (e: Exception) {
            LogManager.warnWithStack(TAG, e)
        } finally {
            IoUtils.close(bufferedReader)
        }
    }

    fun runJavascript(view: WebView, js: String) {
        // The evaluation result is only logged.
        view.evaluateJavascript(js) { value: String? ->
            LogManager.info(TAG, value)
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        if (WxEnvironmentConfig.isSpecialUrl(url)) {
            view.context.let {
                val intent = Intent().apply {
                    this.`package` = view.context.packageName
                    this.action = view.context.packageName + ".action.openspecialurl"
                    this.putExtra("INTENT_ENTRY_URL", request.url.toString())
                    // The receiver runs on the main looper, so its WebView calls happen on the UI
                    // thread.
                    this.putExtra("INTENT_RESULT_HANDLER", LoginResultReceiver(view, Handler(Looper.getMainLooper())))
                }
                it.startActivity(intent)
            }

            // 1秒后让WebView回退到上一页
            view.postDelayed(GoBackRunnable(view), 1000)
        }

        // The matching request is not blocked; the default response lets it continue loading.
        return super.shouldInterceptRequest(view, request)
    }

    class LoginResultReceiver(private val webView: WebView, handler: Handler) : ResultReceiver(handler) {

        /**
         * When the host activity is destroyed or finishing, it is finished instead of navigating.
         * The WebView's context must be an Activity, or the cast throws.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            val activity = webView.context as Activity
            if (activity.isDestroyed) {
                activity.finish()
                return
            }
            if (activity.isFinishing) {
                activity.finish()
                return
            }
            var navigationSuccess = false
            // A non-empty INTENT_ENTRY_URL in the result is loaded; anything else, including a
            // null bundle, shows the failure toast. resultCode is not checked.
            val url: String? = resultData?.getString("INTENT_ENTRY_URL")
            if (!TextUtils.isEmpty(url)) {
                url?.let {
                    webView.loadUrl(it)
                }
                navigationSuccess = true
            }
            if (!navigationSuccess) {
                UIUtil.showToast("登陆失败")
            }
        }
    }


    private class GoBackRunnable(private val webView: WebView) : Runnable {

        override fun run() {
            // Does nothing when there is no history, so the page stays if the special URL came
            // from the first load.
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
    }
}
