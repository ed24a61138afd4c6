/*
 * Callbacks a web page host can implement for URL, title and load changes.
 */
package com.netease.mail.dealer.wxenvironment

interface WebViewListener {
    fun onUrlChanged(url: String)
    fun onTitleChanged(title: String)
    fun onPageStarted(url: String)
    fun onPageFinished(url: String)
}
