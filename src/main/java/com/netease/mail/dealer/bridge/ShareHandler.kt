/*
 * Turns a hybrid share request into a map from share destination to one shared ShareInfo, and
 * passes it with a callback to the showShareContainer function given to the constructor. Each
 * destination the callback reports goes back to the page as JSON with type, url and status through
 * replyWithType. Null params return false. Any other request returns true, even when nothing is
 * shown.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.callback.ShareTargetCallback
import com.netease.mail.dealer.wxenvironment.model.MiniData
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import org.json.JSONObject

/**
 * 处理自定义分享
 */
class ShareHandler(
        private val showShareContainer: (MutableMap<ShareDestination, ShareInfo>,
                                         ShareTargetCallback) -> Unit
) : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {

        val params = request.params
        if (params != null) {
            // 要分享的形式
            val showTypes = params.optJSONArray("showTypes")
            if (showTypes != null && showTypes.length() != 0) {
                var miniData: MiniData? = null
                // path and hdImgUrl come from optString without a fallback, which gives an empty
                // string rather than null when the key is absent, so MiniData is built whenever
                // appId is present.
                val appId = params.optString("appId", null)
                val path = params.optString("path")
                val hdImgUrl = params.optString("hdImgUrl")
                val launchProgram = params.optBoolean("launchProgram")
                if (appId != null && path != null && hdImgUrl != null) {
                    miniData = MiniData(appId, path, hdImgUrl, launchProgram)
                }
                val shareInfo = ShareInfo(
                        params.optString("title"),
                        params.optString("desc"),
                        params.optString("link"),
                        params.optString("imgUrl"),
                        params.optString("shortlink"),
                        params.optString("copyContent"),
                        if (miniData == null) mapOf("" to "") else mapOf("MINI_DATA_KEY" to miniData))
                // Every destination points at the same ShareInfo object. If no type is recognised,
                // the map stays empty, the container is never invoked and no reply is sent.
                val shareMap = HashMap<ShareDestination, ShareInfo>()
                (0 until showTypes.length()).map { showTypes.getString(it) }.forEach {
                    // Unknown type names are ignored, and a repeated name overwrites the same
                    // entry: ["AppMessage","Foo","AppMessage"] yields a single CONVERSATION entry.
                    when (it) {
                        "AppMessage" -> shareMap[ShareDestination.CONVERSATION] = shareInfo
                        "Timeline" -> shareMap[ShareDestination.CIRCLE] = shareInfo
                        "Program" -> shareMap[ShareDestination.PROGRAM] = shareInfo
                        "Copy" -> shareMap[ShareDestination.CLIPBOARD] = shareInfo
                    }
                }
                // 分享
                if (!shareMap.isEmpty()) {
                    showShareContainer.invoke(shareMap, object : ShareTargetCallback {
                        override fun onTarget(destination: ShareDestination,
                                                     url: String?,
                                                     status: String) {
                            val data = JSONObject()
                            data.apply {
                                // Maps each destination back to the type string the page used, and
                                // turns a null url into an empty string, so every reply carries
                                // all three fields.
                                when (destination) {
                                    ShareDestination.CONVERSATION -> put("type", "AppMessage")
                                    ShareDestination.CIRCLE -> put("type", "Timeline")
                                    ShareDestination.PROGRAM -> put("type", "Program")
                                    ShareDestination.CLIPBOARD -> put("type", "Copy")
                                }
                                put("url", url ?: "")
                                put("status", status)
                            }
                            // Each onTarget call sends its own reply.
                            replyWithType(FunctionType.NORMAL, data.toString())
                        }
                    })
                }
            }
            return true
        }
        return false
    }
}
