/*
 * Opens the request's "url" inside this app by sending an intent, limited to the app's own
 * package, to its ".action.openurl" action and marked as not the main tab. From a
 * WXBrowserActivity the launch goes through its result callback, so the page gets an empty NORMAL
 * reply once the opened page returns. From any other context, no reply is sent.
 */
package com.netease.mail.dealer.wxenvironment.handlers

import android.content.Intent
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.WXBrowserActivity
import org.json.JSONObject

class OpenUrlHandler : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        request.params?.let {
            // The null default means a missing "url" launches nothing, while handle still returns
            // true.
            it.optString("url", null)?.let {
                val intent = Intent()
                intent.`package` = request.context.packageName
                intent.action = request.context.packageName + ".action.openurl"
                intent.putExtra(
                    "INTENT_ENTRY_URL",
                    it
                )
                intent.putExtra("INTENT_IS_MAIN_TAB", false)
                if (request.context is WXBrowserActivity) {
                    // Reply once the opened page returns
                    request.context.startActivityForResultWithCallback(5, intent) {
                        replyWithJson(FunctionType.NORMAL, JSONObject())
                    }
                } else {
                    request.context.startActivity(intent)
                }
            }
        }
        return true
    }
}
