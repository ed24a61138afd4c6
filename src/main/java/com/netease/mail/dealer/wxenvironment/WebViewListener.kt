package com.netease.mail.dealer.wxenvironment

interface WebViewListener {
    fun onUrlChanged(url: String)
    /**
     * WXChromeClient passes an empty string when the received title is null.
     */
    fun onTitleChanged(t: String)
    fun onPageStarted(url: String)
    fun onPageFinished(url: String)
}
