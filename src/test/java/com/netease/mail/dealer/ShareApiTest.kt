/*
 * Opens the browser screen through ShareTestBase, calls page share APIs by name with JSON params,
 * and checks what results. The checks cover the SendMessageToWX.Req handed to the WeChat SDK, the
 * scripts replied into the page, the toasts shown and the activities started. The tests cover
 * web-page shares to chat and timeline, mini-program shares and launches, share-trace parameters
 * added to links, and image shares. A single image goes through the SDK, while several go to the
 * timeline screen, capped at nine. The last test covers the tip shown when WeChat is not
 * installed.
 */
package com.netease.mail.dealer

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import com.netease.mail.dealer.config.DealerUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The share APIs a page calls, down to the request the WeChat SDK sends. */
class ShareApiTest : ShareTestBase() {

    /**
     * Decoding the thumbnail bytes gives its pixel width, which is how the tests tell a downloaded
     * image from the default thumbnail.
     */
    private fun thumbWidth(req: SendMessageToWX.Req) =
        BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size).width

    private fun link(title: String, imgUrl: String) = JSONObject().put("title", title).put("desc", "D")
        .put("link", "https://shop.example/p").put("imgUrl", imgUrl)

    @Test
    fun goAppMessageAndGoTimelineSendTheWebPageWithTheImageOrTheDefaultThumbnail() {
        answerImage("/thumb.png")
        val page = openBrowser()
        page.invoke("goAppMessage", link("T", imageUrl("/thumb.png")))
        val chat = sentMessage()
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene)
        assertEquals("T", chat.message.title)
        assertEquals("D", chat.message.description)
        assertEquals("https://shop.example/p", (chat.message.mediaObject as WXWebpageObject).webpageUrl)
        // The downloaded image gives a 32-pixel-wide thumbnail; the unanswered /missing.png below
        // gives the 96-pixel default.
        assertEquals(32, thumbWidth(chat))

        page.invoke("goTimeline", link("T2", imageUrl("/missing.png")))
        val timeline = sentMessage()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene)
        assertEquals("T2", timeline.message.title)
        assertEquals(96, thumbWidth(timeline))
    }

    @Test
    fun goProgramSendsAMiniProgramOrLaunchesIt() {
        answerImage("/hd.png")
        val page = openBrowser()
        // imgUrl is empty, so only hdImgUrl supplies an image for the mini program.
        val params = link("P", "").put("appId", "gh_1").put("path", "pages/a").put("hdImgUrl", imageUrl("/hd.png"))
        page.invoke("goProgram", params)
        val mini = sentMessage().message.mediaObject as WXMiniProgramObject
        // The appId gains the "@app" suffix as the user name, and the path gains ".html".
        assertEquals("gh_1@app", mini.userName)
        assertEquals("pages/a.html", mini.path)
        assertEquals("https://shop.example/p", mini.webpageUrl)

        page.invoke("goProgram", params.put("launchProgram", true))
        // A launch goes through WeChatProvider's /launchWXMiniprogram query; its arguments at
        // positions 1 and 2 are the appId and the path.
        val launch = WeChatProvider.queries.single { it.first == "/launchWXMiniprogram" }.second
        assertEquals(listOf("gh_1", "pages/a"), launch.subList(1, 3))

        // Without an appId, both goProgram and the custom menu's Program target fall back to a
        // web-page share of the link.
        params.remove("appId")
        page.invoke("goProgram", params)
        assertEquals("https://shop.example/p", (sentMessage().message.mediaObject as WXWebpageObject).webpageUrl)
        page.invoke("showCustomShareMenu", params.put("showTypes", JSONArray().put("Program")))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.program).performClick()
        assertEquals("https://shop.example/p", (sentMessage().message.mediaObject as WXWebpageObject).webpageUrl)
    }

    @Test
    fun sendAppMessageSharesTheShareTraceLinkAndRepliesOnWeixinJSBridge() {
        // With short links enabled and an x_si cookie on the mall host, the shared link gains
        // ts_dealer=1, ts_share=1 and ts_sharerId taken from the cookie value, and keeps its own
        // a=1.
        DealerUtil.setShortLinkEnabled(true)
        CookieManager.getInstance().setCookie("wx.mall.example", "x_si=S1==")
        answerImage("/thumb.png")
        val page = openBrowser()
        page.invoke("sendAppMessage", JSONObject().put("title", "T").put("link", "https://shop.example/p?a=1")
            .put("img_url", imageUrl("/thumb.png")), serial = 7)
        val req = sentMessage()
        val url = Uri.parse((req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("1", url.getQueryParameter("ts_dealer"))
        assertEquals("1", url.getQueryParameter("ts_share"))
        assertEquals("S1==", url.getQueryParameter("ts_sharerId"))
        assertEquals("1", url.getQueryParameter("a"))
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)

        // A response carrying the request's transaction is matched back to it, and the reply goes
        // to WeixinJSBridge with the serial 7 quoted.
        respondFromWeChat(SendMessageToWX.Resp().apply { transaction = req.transaction })
        assertEquals("window.WeixinJSBridge.onInvokeResult(\"7\",{})", reply("WeixinJSBridge"))

        // A link on a saved short-link host is shared unchanged, without the trace parameters.
        DealerUtil.saveShortLinks(listOf("s.example"))
        page.invoke("shareTimeline", JSONObject().put("link", "https://s.example/x").put("img_url", imageUrl("/thumb.png")))
        val timeline = sentMessage()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene)
        assertEquals("https://s.example/x", (timeline.message.mediaObject as WXWebpageObject).webpageUrl)
    }

    @Test
    fun shareWXImagesSendsOneImageThroughTheSdk() {
        answerImage(".png")
        val page = openBrowser()
        page.invoke("shareWXImages", JSONObject().put("type", "message").put("description", "Nice")
            .put("imgUrls", JSONArray().put(imageUrl("/one.png"))))
        val req = sentMessage()
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("Nice", req.message.title)
        assertTrue((req.message.mediaObject as WXImageObject).imagePath.isNotEmpty())
        // "finish" is replied before WeChat answers; onSuccessResult for serial 1 follows the
        // response.
        reply("\"finish\"")

        respondFromWeChat(SendMessageToWX.Resp().apply { transaction = req.transaction })
        reply("onSuccessResult(1,{})")

        // A URL that cannot be fetched makes the share end in onCancelResult for serial 2.
        page.invoke("shareWXImages", JSONObject().put("imgUrls", JSONArray().put(imageUrl("/missing"))), serial = 2)
        reply("onCancelResult(2,{})")
    }

    @Test
    fun shareWXImagesSendsManyToTheTimelineScreenNineAtMost() {
        answerImage(".png")
        val page = openBrowser()
        // Ten URLs are given, but only nine may reach the timeline screen's EXTRA_STREAM.
        val urls = JSONArray().apply { for (i in 0 until 10) put(imageUrl("/img$i.png")) }
        page.invoke("shareWXImages", JSONObject().put("type", "timeline").put("description", "Nice").put("imgUrls", urls))
        val intent = nextStartedActivity()
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.component!!.className)
        assertEquals(9, intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        assertEquals("Nice", intent.getStringExtra("Kdescription"))
        val scripts = ScriptRecordingWebView.scripts
        // The recorded scripts must hold "finish" before the success result.
        assertTrue(scripts.indexOf(reply("\"finish\"")) < scripts.indexOf(reply("onSuccessResult(1,{})")))

        // With one failing URL among eleven, the whole share is cancelled and no onInvokeResult
        // for serial 2 is sent.
        urls.put(imageUrl("/missing"))
        page.invoke("shareWXImages", JSONObject().put("type", "message").put("imgUrls", urls), serial = 2)
        reply("onCancelResult(2,{})")
        assertTrue(scripts.none { it.contains("onInvokeResult(2,") })
    }

    @Test
    fun withoutWeChatEachShareShowsTheNotInstalledTip() {
        installWeChat(installed = false)
        val page = openBrowser()
        val one = JSONArray().put(imageUrl("/1.png"))
        listOf("goAppMessage" to link("T", ""), "shareWXImages" to JSONObject().put("imgUrls", one),
            "shareWXImages" to JSONObject().put("imgUrls", JSONArray(one.toString()).put(imageUrl("/2.png"))))
            .forEachIndexed { serial, (api, params) ->
                ShadowToast.reset()
                page.invoke(api, params, serial)
                assertEquals(page.getString(R.string.wx_un_install_wx_tip), ShadowToast.getTextOfLatestToast())
            }
        // Only the two image shares, serials 1 and 2, are expected to be cancelled back to the
        // page.
        reply("onCancelResult(1,{})")
        reply("onCancelResult(2,{})")
    }
}
