/*
 * Hybrid API that turns the page's list of share type names into a map from ShareDestination to
 * the ShareInfo that ShareManager holds for it. It then hands that map to the injected
 * showShareContainer function, together with a callback. When the user picks a target, the
 * callback maps the destination back to the page's type name and replies once per pick as NORMAL
 * with type, url and status. The page's names and the enum values correspond one to one:
 * AppMessage is CONVERSATION, Timeline is CIRCLE, Copy is CLIPBOARD, and Program is PROGRAM.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.callback.ShareTargetCallback
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import com.netease.mail.dealer.wxenvironment.share.ShareManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * 显示微信分享容器的api
 */
class ShareContainerApi(
    private val showShareContainer: (shareInfoMap: Map<ShareDestination, ShareInfo?>, callback: ShareTargetCallback) -> Unit
) : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        request.params ?: return false
        // When showTypes is absent, the default offers AppMessage, Timeline and Copy, but not
        // Program.
        val showTypes = request.params.optJSONArray("showTypes")
            ?: JSONArray().put("AppMessage").put("Timeline").put("Copy")
        val shareInfoMap = HashMap<ShareDestination, ShareInfo?>()
        // getString throws if an entry cannot be read as a string; such an exception is not caught
        // here.
        ArrayList<String>().apply {
            for (i in 0 until showTypes.length()) {
                add(showTypes.getString(i))
            }
        }.forEach {
            // Unknown names are skipped, and a repeated name overwrites the same key. For example,
            // ["Copy","Foo","Copy"] gives a map holding only CLIPBOARD.
            when (it) {
                "AppMessage" -> {
                    shareInfoMap[ShareDestination.CONVERSATION] =
                        ShareManager.getInstance(request.context).getShareInfo(ShareDestination.CONVERSATION)
                }
                "Timeline" -> {
                    shareInfoMap[ShareDestination.CIRCLE] =
                        ShareManager.getInstance(request.context).getShareInfo(ShareDestination.CIRCLE)
                }
                "Copy" -> {
                    shareInfoMap[ShareDestination.CLIPBOARD] =
                        ShareManager.getInstance(request.context).getShareInfo(ShareDestination.CLIPBOARD)
                }
                "Program" -> {
                    shareInfoMap[ShareDestination.PROGRAM] =
                        ShareManager.getInstance(request.context).getShareInfo(ShareDestination.PROGRAM)
                }
                else -> {
                    /* do nothing*/
                }
            }
        }
        // If no name was recognised, no container is shown and no reply is ever sent, yet the
        // request still counts as accepted.
        if (shareInfoMap.isNotEmpty()) {
            showShareContainer.invoke(shareInfoMap, object : ShareTargetCallback {
                override fun onTarget(destination: ShareDestination, url: String?, status: String) {
                    val result = JSONObject()
                    // This is the reverse of the mapping above, so the page receives the same type
                    // names it sent.
                    when (destination) {
                        ShareDestination.CIRCLE -> {
                            result.put("type", "Timeline")
                        }
                        ShareDestination.CLIPBOARD -> {
                            result.put("type", "Copy")
                        }
                        ShareDestination.CONVERSATION -> {
                            result.put("type", "AppMessage")
                        }
                        ShareDestination.PROGRAM -> {
                            result.put("type", "Program")
                        }
                        else -> { /* do nothing*/
                        }
                    }
                    // A null url is sent as an empty string, so the key is always present in the
                    // result.
                    result.put("url", url ?: "")
                    result.put("status", status)
                    // The result is sent as a JSON string and reaches the page through
                    // tsAppHostJSBridge.onInvokeResult.
                    replyWithType(FunctionType.NORMAL, result.toString())
                }
            })
        }
        return true
    }
}
