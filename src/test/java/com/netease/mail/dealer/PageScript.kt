package com.netease.mail.dealer

import android.app.Activity
import com.netease.mail.dealer.wxenvironment.WXJavaWebView
import java.net.URLEncoder

/** Plays the page's bridge script in the tests: the `js://invoke?` prompt it sends. */
object PageScript {
    fun invoke(a: Activity, name: String, params: String, serial: Int = 1) {
        val web = a.findViewById<WXJavaWebView>(R.id.host)
        val json = """{"name":"$name","params":$params,"version":"1.0","serial":$serial}"""
        web.wxChromeClient.onJsPrompt(web, "", "js://invoke?" + URLEncoder.encode(json, "UTF-8"), "", null)
    }
}
