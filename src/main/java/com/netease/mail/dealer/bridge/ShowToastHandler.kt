/*
 * Takes "text" from params, which is empty when absent, and passes it to
 * UIUtil.copyTextWithFeedback with false. It then replies an empty JSON object. A request without
 * params returns false.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.fundamental.util.UIUtil
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import org.json.JSONObject

class ShowToastHandler : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        val json = request.params ?: return false
        val text = json.optString("text")
        UIUtil.copyTextWithFeedback(text, false)
        val resultJson = JSONObject()
        replyWithJson(FunctionType.NORMAL, resultJson)
        return true
    }

}
