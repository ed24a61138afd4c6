/*
 * Checks the share dialog of the browser page. onMenuShare calls store share info. showShareMenu,
 * showCustomShareMenu and the title-bar share button open the dialog. Each target's click is
 * followed to its outcome: a WeChat request, the clipboard, or a call into the page's
 * ShareController. dialogTargets turns the latest dialog into a map from target view id to view,
 * keeping only visible targets, so the key set tells which targets were offered.
 */
package com.netease.mail.dealer

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Share info stored by the page, the share dialog and what each of its targets does. */
class ShareMenuTest : ShareTestBase() {

    /** The share dialog now showing: the targets it offers, by view id. */
    private fun dialogTargets(): Map<Int, View> {
        val dialog = ShadowDialog.getLatestDialog()
        // Targets not in this fixed list of four are never reported; hidden ones are dropped by
        // the visibility filter.
        return listOf(R.id.weixin, R.id.circle, R.id.program, R.id.copy)
            .associateWith { dialog.findViewById<View>(it) }.filterValues { it.visibility == View.VISIBLE }
    }

    private fun info(title: String) = JSONObject().put("title", title).put("desc", "D").put("link", "https://shop.example/p")

    @Test
    fun showShareMenuSharesTheStoredInfoAndBothRequestsGetTheResult() {
        val page = openBrowser()
        // Serial 1 stores the share info and serial 2 opens the menu. After WeChat answers, both
        // requests get a result.
        page.invoke("onMenuShareAppMessage", info("Stored"), serial = 1)
        // The AppMessage show type offers the weixin target, and Copy offers the copy target.
        page.invoke("showShareMenu", JSONObject().put("showTypes", JSONArray().put("AppMessage").put("Copy")), serial = 2)
        val targets = dialogTargets()
        assertEquals(setOf(R.id.weixin, R.id.copy), targets.keys)
        targets.getValue(R.id.weixin).performClick()
        // Clicking a target closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val req = sentMessage()
        assertEquals("Stored", req.message.title)
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        respondFromWeChat(SendMessageToWX.Resp().apply { transaction = req.transaction })
        // The storing request gets onSuccessResult with an errMsg; the menu request gets
        // onInvokeResult with type AppMessage, an empty url and success.
        reply("onSuccessResult(1,{\"errMsg\":\"onMenuShareAppMessage:ok\"})")
        reply("onInvokeResult(2,{\"type\":\"AppMessage\",\"url\":\"\",\"status\":\"success\"}")
    }

    @Test
    fun copyUsesThePageShortLinkOrTheLongLinkWhenTheShortLinkServerFails() {
        val page = openBrowser()
        val clipboard = page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val copy = info("Custom").put("copyContent", "Buy: ").put("showTypes", JSONArray().put("Copy").put("Timeline"))
        page.invoke("showCustomShareMenu", JSONObject(copy.toString()).put("shortlink", "https://s.example/x"))
        assertEquals(setOf(R.id.copy, R.id.circle), dialogTargets().keys)
        dialogTargets().getValue(R.id.copy).performClick()
        assertEquals("Buy: https://s.example/x", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Without a shortlink in the params, the page is told the copy succeeded with the long
        // link. The clipboard is polled because the long link reaches it later.
        page.invoke("showCustomShareMenu", copy, serial = 2)
        dialogTargets().getValue(R.id.copy).performClick()
        reply("onInvokeResult(2,{\"type\":\"Copy\",\"url\":\"https:\\/\\/shop.example\\/p\",\"status\":\"success\"}")
        waitFor("the long link copied") { clipboard.primaryClip!!.getItemAt(0).text.toString() == "Buy: https://shop.example/p" }
    }

    @Test
    fun titleBarShareAsksShareControllerAndSharesTitleAndUrlWhenItDeclines() {
        val page = openBrowser()
        // With no program info stored, the title-bar dialog offers weixin, circle and copy but no
        // program.
        page.shareButton.performClick()
        assertEquals(setOf(R.id.weixin, R.id.circle, R.id.copy), dialogTargets().keys)
        dialogTargets().getValue(R.id.circle).performClick()
        val webView = shadowOf(page.hostView)
        // The page's ShareController is asked first; answering "false" makes the app share the
        // page title and current URL itself.
        assertEquals("ShareController.share('timeline')", webView.lastEvaluatedJavascript)
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("false")

        val req = sentMessage()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals(page.hostView.url, (req.message.mediaObject as WXWebpageObject).webpageUrl)
    }

    @Test
    fun storedProgramInfoPutsTheMiniProgramInTheTitleBarDialog() {
        val page = openBrowser()
        // Stored program info adds the program target to the title-bar dialog, and its click sends
        // the mini program as gh_1@app.
        page.invoke("onMenuShareProgram", info("Mini").put("appId", "gh_1").put("path", "pages/a"))
        page.shareButton.performClick()
        val targets = dialogTargets()
        assertEquals(setOf(R.id.weixin, R.id.circle, R.id.program, R.id.copy), targets.keys)
        targets.getValue(R.id.program).performClick()
        assertEquals("gh_1@app", (sentMessage().message.mediaObject as WXMiniProgramObject).userName)
    }
}
