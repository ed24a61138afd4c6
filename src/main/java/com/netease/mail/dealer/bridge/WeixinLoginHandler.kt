/*
 * Logs in through WeChat. It first starts WeChat authorization, and only in the response callback
 * reads the request's url and body. It then adds the auth code as "code" and sends the login
 * request through handleLoginResult.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.JsonHelper
import com.netease.mail.dealer.net.ApiCodes
import com.netease.mail.dealer.net.ApiRegistry
import com.netease.mail.dealer.wxenvironment.WeChatShareClient
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.json.JSONObject

class WeixinLoginHandler : AbstractLoginHandler() {

  private val tag = "TuishouLoginWeixin"

  override fun handle(request: HybridRequest): Boolean {
    val body = request.params() ?: return false
    performLogin(body)
    return true
  }

  private fun performLogin(jsonBody: JSONObject) {
    WeChatShareClient.getInstance().login { resp ->
      val url: String? = jsonBody.optString("url", null)
      val loginBody = jsonBody.optJSONObject("body")
      // The url check runs after WeChat has answered, so a missing url still triggers
      // authorization before codeErr604 is sent.
      if (url == null) {
        replyCode(ApiCodes.codeErr604)
        return@login
      } 
      
      val body = loginBody ?: JSONObject()
      // Any non-OK errCode replies codeErr602. An OK response that is not a SendAuth.Resp gets no
      // reply.
      if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
        replyCode(ApiCodes.codeErr602)
      } else if (resp is SendAuth.Resp) {
        LogManager.info(tag, "loginWx ${resp.state} ${resp.errCode} ${resp.errStr}")
        // put adds the code to the request's own body object when one was sent.
        body.put("code", resp.code)
        handleLoginResult(ApiRegistry.getUserStateApi()
            .login(url, JsonHelper.parseJson(body.toString()))
        )
      }
    }
  }
}
