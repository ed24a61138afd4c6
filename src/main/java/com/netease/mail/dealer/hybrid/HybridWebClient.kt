/*
 * WebViewClient that sends every resource request to the superclass, so nothing is intercepted; it
 * is open so that subclasses can override this behaviour.
 */
package com.netease.mail.dealer.hybrid

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 用于接收webView中的交互事件，主要用于hybrid中的网络监听
 */
open class HybridWebClient : WebViewClient() {
    private val logTag = "HybridWebClient"

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }
}
