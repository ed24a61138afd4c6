/*
 * Hybrid API that shares a page's title, description, link and image to the WeChat destination
 * fixed at construction. WeChatShareClient performs the share, and when WeChat responds, the page
 * is answered through the WEIXIN_CALLBACK channel.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.WeChatShareClient
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.json.JSONObject

/**
 * js交互的微信分享
 */
class ShareToWeixinApi(private val shareDestination: ShareDestination) : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        request.params ?: return false
        // optString turns each missing field into an empty string, so ShareInfo always receives
        // four non-null strings before DealerUtil.convertShareInfo is applied.
        val shareInfo = DealerUtil.convertShareInfo(
            ShareInfo(
                request.params.optString("title"),
                request.params.optString("desc"),
                request.params.optString("link"),
                request.params.optString("img_url")
            )
        )
        // The reply carries an empty object, and callJsResult routes it to
        // WeixinJSBridge.onInvokeResult with the request id quoted as a string.
        WeChatShareClient.getInstance().share(shareDestination, shareInfo) { resp ->
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                replyWithJson(FunctionType.WEIXIN_CALLBACK, JSONObject())
            } else {
                replyWithJson(FunctionType.WEIXIN_CALLBACK, JSONObject())
            }
        }
        return true
    }
}
