/*
 * Shares a mini program card and also copies the share to the clipboard through ShareManager. The
 * request's appId, path, hdImgUrl and "launchProgram" flag are packed into a MiniData, which
 * travels inside ShareInfo.extraData under "MINI_DATA_KEY" next to the usual title, desc, link and
 * imgUrl. A fresh UUID is the transaction and the WXCallbackRegistry key, so the page gets an
 * "onMenuShareProgram" reply when the response for that transaction arrives.
 */
package com.netease.mail.dealer.wxenvironment.handlers

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.WXCallbackRegistry
import com.netease.mail.dealer.wxenvironment.model.MiniData
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import com.netease.mail.dealer.wxenvironment.share.ShareManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.json.JSONObject
import java.util.UUID

class ShareMiniProgramHandler : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        request.params?.let {
            val uuid = UUID.randomUUID().toString()
            // The JSON key "launchProgram" fills forLaunch, and optBoolean gives false when the
            // key is absent.
            val miniData = MiniData(
                appId = it.optString("appId"),
                path = it.optString("path"),
                hdImgUrl = it.optString("hdImgUrl"),
                forLaunch = it.optBoolean("launchProgram")
            )
            val shareInfo =
                ShareInfo(
                    title = it.optString("title"),
                    desc = it.optString("desc"),
                    link = it.optString("link"),
                    imgUrl = it.optString("imgUrl"),
                    transaction = uuid,
                    extraData = mapOf("MINI_DATA_KEY" to miniData)
                )
            // Registered before publishing, so the callback exists before the share is sent.
            // ERR_OK gets a SUCCESS reply with ":ok", and every other code gets a FAILED reply
            // with ":cancel".
            WXCallbackRegistry.registerCallback(uuid) { res ->
                if (res.errCode == BaseResp.ErrCode.ERR_OK) {
                    replyWithJson(
                        FunctionType.SUCCESS,
                        JSONObject().put("errMsg", "onMenuShareProgram:ok")
                    )
                } else {
                    replyWithJson(
                        FunctionType.FAILED,
                        JSONObject().put("errMsg", "onMenuShareProgram:cancel")
                    )
                }

            }
            // Share as a mini program and also copy to the clipboard
            ShareManager.getInstance(request.context).publish(ShareDestination.PROGRAM, shareInfo)
            ShareManager.getInstance(request.context).publish(ShareDestination.CLIPBOARD, shareInfo)
        } ?: return false
        return true
    }

}
