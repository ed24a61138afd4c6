/*
 * Browser screen built on BaseWebviewActivity. On a new intent it loads the INTENT_ENTRY_URL
 * extra, unless that extra is missing, empty or the page already shown.
 */
package com.netease.mail.dealer.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.netease.mail.dealer.fundamental.log.LogManager

class BrowserActivity : BaseWebviewActivity() {
    private val TAG = "BrowserActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        if (intent.getStringExtra("INTENT_ENTRY_URL").isNullOrEmpty()) return
        val url = intent.getStringExtra("INTENT_ENTRY_URL")
        val currentUrl = hostView.url
        if (TextUtils.equals(currentUrl, url) || TextUtils.isEmpty(url)) {
            LogManager.info(TAG, "ignore intent: " + url)
            return
        }
        // The non-null assertion holds because the empty checks above return early.
        hostView.loadUrl(url!!)
    }
}
