/*
 * Shares a link card through WeChat to the destination fixed when the handler is built. For the
 * PROGRAM destination, it may attach mini-program data under "MINI_DATA_KEY". The client
 * callback's result is reported back as SUCCESS when errCode is ERR_OK, and as FAILED otherwise.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.WeChatShareClient
import com.netease.mail.dealer.wxenvironment.model.MiniData
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.json.JSONObject

class ShareLinkHandler(private val destination: ShareDestination) : HybridApi() {

  override fun handle(request: HybridRequest): Boolean {
    val body = request.params() ?: return false
    var extraData: Map<String, Any> = mapOf("" to "")

    if (destination == ShareDestination.PROGRAM) {
      // Only appId uses a null fallback; path and hdImgUrl come back as empty strings when absent,
      // so MiniData is built whenever appId is given.
      val appId: String? = body.optString("appId", null)
      val path: String? = body.optString("path")
      val hdImgUrl: String? = body.optString("hdImgUrl")
      val launchProgram = body.optBoolean("launchProgram")

      if (appId != null && path != null && hdImgUrl != null) {
        val miniData = MiniData(appId, path, hdImgUrl, launchProgram)
        extraData = mapOf("MINI_DATA_KEY" to miniData)
      }
    }

    // Missing title, desc, link or imgUrl fields are passed on as empty strings.
    val shareInfo = ShareInfo(
        body.optString("title"),
        body.optString("desc"),
        body.optString("link"),
        body.optString("imgUrl"),
        extraData = extraData)

    WeChatShareClient.getInstance()
        .share(destination, shareInfo) { resp ->
          if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            replyWithJson(FunctionType.SUCCESS, JSONObject())
          } else {
            replyWithJson(FunctionType.FAILED, JSONObject())
          }
        }

    return true
  }
}
