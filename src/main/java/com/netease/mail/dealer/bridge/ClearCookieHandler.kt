/*
 * Reads a "url" parameter from the page and asks the user-state API to clear the cookies for it,
 * then hands the result to the shared sync handling.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.net.ApiCodes
import com.netease.mail.dealer.net.ApiRegistry
import org.json.JSONObject

class ClearCookieHandler : AbstractLoginHandler() {

    override fun handle(request: HybridRequest): Boolean {
        // Without params it sends no reply and returns false.
        val json = request.params ?: return false
        clearCookiesFor(json)
        return true
    }


    /**
     * 根据url清除指定的cookies
     */
    private fun clearCookiesFor(json: JSONObject) {
        val requestUrl: String? = json.optString("url", null)

        if (requestUrl == null) {
            // A missing url replies codeErr604 and makes no request.
            replyCode(ApiCodes.codeErr604)
            return
        }

        handleSyncResult(ApiRegistry.getUserStateApi().clearCookie(requestUrl))
    }

}
