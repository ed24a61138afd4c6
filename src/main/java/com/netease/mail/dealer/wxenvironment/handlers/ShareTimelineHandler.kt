/*
 * Shares the page described by the request's title, desc, link and imgUrl to the WeChat timeline
 * (the CIRCLE destination) and also copies it to the clipboard through ShareManager. A fresh UUID
 * links the share's transaction to a callback in WXCallbackRegistry. That callback replies to the
 * page with "onMenuShareTimeline" once the response for that transaction arrives.
 */
package com.netease.mail.dealer.wxenvironment.handlers

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.WXCallbackRegistry
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import com.netease.mail.dealer.wxenvironment.share.ShareManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.json.JSONObject
import java.util.UUID

class ShareTimelineHandler : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        request.params?.let {
            val uuid = UUID.randomUUID().toString()
            val shareInfo =
                ShareInfo(
                    title = it.optString("title"),
                    desc = it.optString("desc"),
                    link = it.optString("link"),
                    imgUrl = it.optString("imgUrl"),
                    transaction = uuid
                )
            // Registered before the publish calls, so the callback is in place before the share
            // goes out. Only ERR_OK yields SUCCESS with ":ok". Any other error code is reported as
            // FAILED with ":cancel".
            WXCallbackRegistry.registerCallback(uuid) { res ->
                if (res.errCode == BaseResp.ErrCode.ERR_OK) {
                    replyWithJson(
                        FunctionType.SUCCESS,
                        JSONObject().put("errMsg", "onMenuShareTimeline:ok")
                    )
                } else {
                    replyWithJson(
                        FunctionType.FAILED,
                        JSONObject().put("errMsg", "onMenuShareTimeline:cancel")
                    )
                }

            }
            // Share to the timeline and also copy to the clipboard
            ShareManager.getInstance(request.context).publish(ShareDestination.CIRCLE, shareInfo)
            ShareManager.getInstance(request.context).publish(ShareDestination.CLIPBOARD, shareInfo)
        } ?: return false
        return true
    }
}
