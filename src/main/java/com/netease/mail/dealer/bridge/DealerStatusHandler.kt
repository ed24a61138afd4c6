/*
 * Replies to the page with {"status": ...}, using the result of AppUtils.isNotificationAllowed().
 * Request params are ignored, so it also answers when none are sent.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.fundamental.util.AppUtils
import org.json.JSONObject

class DealerStatusHandler : HybridApi() {

  override fun handle(request: HybridRequest): Boolean {
    val data = JSONObject()

    data.put("status", AppUtils.isNotificationAllowed())
    replyWithJson(FunctionType.NORMAL, data)

    return true
  }
}
