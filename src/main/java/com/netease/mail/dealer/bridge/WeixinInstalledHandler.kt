/*
 * Replies with {"isInstalled": ...}, using WeChatShareClient.isWeChatInstalled(). Request params
 * are not read, so any request gets an answer.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.WeChatShareClient
import org.json.JSONObject

class WeixinInstalledHandler : HybridApi() {

  override fun handle(request: HybridRequest): Boolean {
    val data = JSONObject().also { json ->
      json.put("isInstalled",
          WeChatShareClient.getInstance().isWeChatInstalled())
    }

    replyWithJson(FunctionType.NORMAL, data)
    return true
  }
}
