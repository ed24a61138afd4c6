/*
 * Drives a share from a browser page to WeChat and back. share opens a page and has it call a
 * share API through the bridge. It then returns the transaction of the request the SDK sent. The
 * tests echo that transaction in a response delivered to WXEntryActivity, then read the page's
 * reply scripts from ScriptRecordingWebView.
 */
package com.netease.mail.dealer

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** WeChat's response reaches WXEntryActivity, runs the share's callbacks once, and the screen closes. */
class ShareResponseTest : ShareTestBase() {

    private fun share(api: String): String {
        val page = openBrowser()
        page.invoke(api, JSONObject().put("title", "T").put("link", "https://shop.example/p"))
        return sentMessage().transaction
    }

    @Test
    fun aResponseRepliesSuccessOnceAndClosesTheScreen() {
        val transaction = share("goAppMessage")
        val screen = respondFromWeChat(SendMessageToWX.Resp().apply { this.transaction = transaction })
        assertTrue(screen.isFinishing)
        reply("onSuccessResult(1,{})")

        respondFromWeChat(SendMessageToWX.Resp().apply { this.transaction = transaction })
        // The always-true condition just runs the main looper once, so any reply the second
        // response posts is recorded before the count below.
        waitFor("the second response") { true }
        assertEquals(1, ScriptRecordingWebView.scripts.count { it.contains("onSuccessResult") })
    }

    @Test
    fun aCancelledShareRepliesCancel() {
        val transaction = share("goTimeline")
        respondFromWeChat(SendMessageToWX.Resp().apply {
            this.transaction = transaction
            errCode = BaseResp.ErrCode.ERR_USER_CANCEL
        })
        reply("onCancelResult(1,{})")
    }
}
