/*
 * BridgeTestBase supplies the shared fixture: the app, absolute URLs on TestServer, a
 * BrowserActivity opened the way pushNewPage opens it, and Page, which sends bridge calls and
 * reads replies. A call goes either through PageScript's prompt route or through the
 * "appHostTransmitter" JavaScript interface on a separate thread. Both routes then idle the main
 * looper so that work posted there runs. Replies are read from the WebView shadow's last evaluated
 * script. The tests check that both routes answer alike, that WeChat calls are answered through
 * WeixinJSBridge, that a failing API does not stop later answers, and that an unreadable call is
 * cancelled.
 */
package com.netease.mail.dealer

import android.content.Intent
import android.os.Looper
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.fundamental.util.OsUtils
import com.netease.mail.dealer.hybrid.AppHostTransmitter
import com.netease.mail.dealer.wxenvironment.WXBrowserActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bridge tests play the page, and WeChat where a call goes through it. */
abstract class BridgeTestBase : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds an absolute URL on the test server, so pages and images are fetched from it.
     */
    fun url(path: String) = TestServer.server.url(path).toString()

    /** The browser screen as pushNewPage opens it. */
    fun browser(): BrowserActivity = Robolectric.buildActivity(BrowserActivity::class.java,
        Intent().putExtra("INTENT_ENTRY_URL", url("/page")).putExtra("INTENT_IS_MAIN_TAB", false)).setup().get()

    /** Sends what WeixinJSBridge.js sends; reads the JavaScript the app evaluates in reply. */
    class Page(val activity: WXBrowserActivity) {
        val web get() = activity.hostView
        // Only the last evaluated script is kept, so a reply must be read before a later call
        // replaces it.
        val js: String? get() = shadowOf(web).lastEvaluatedJavascript
        val transmitter get() = shadowOf(web).getJavascriptInterface("appHostTransmitter") as AppHostTransmitter

        /** Through the prompt, or appHostTransmitter on the WebView's bridge thread. */
        fun call(name: String, params: String = "{}", prompt: Boolean = false): Int {
            // Pre-increment, so the first id in a run is 101, and ids never repeat, because serial
            // lives in the companion object.
            val id = ++serial
            if (prompt) PageScript.invoke(activity, name, params, id)
            else Thread { transmitter.invoke("""{"name":"$name","params":$params,"version":"1.0","serial":$id}""") }.apply { start(); join() }
            shadowOf(Looper.getMainLooper()).idle()
            return id
        }

        fun reply(id: Int): String {
            // Matches a numeric id, as in "(101,", and a quoted one, as in "(\"101\",", because
            // WeixinJSBridge replies quote the id.
            waitFor("the reply to $id") { js?.let { it.contains("($id,") || it.contains("(\"$id\",") } == true }
            return js!!
        }

        // Takes the text from just after the first comma, which ends the serial, up to the last
        // '}'. For onInvokeResult(101,{"a":1},"") that is {"a":1}.
        fun result(id: Int): JSONObject = reply(id).let { JSONObject(it.substring(it.indexOf(',') + 1, it.lastIndexOf('}') + 1)) }

        companion object {
            /**
             * Shared by every Page and test, so ids stay unique across the whole run.
             */
            var serial = 100
        }
    }
}

class BridgeTransportTest : BridgeTestBase() {

    @Test
    fun promptOnTheMainScreenReachesTheApiAndIsAnsweredThroughTsAppHostJSBridge() {
        // The main screen, to show the prompt route also works outside the browser screen.
        val page = Page(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val id = page.call("getDeviceId", prompt = true)
        assertEquals("window.tsAppHostJSBridge.onInvokeResult($id,{\"deviceId\":\"${OsUtils.getInstallId(app)}\"},\"\")",
            page.reply(id))
        // The transmitter route must give the same result object as the prompt route.
        assertEquals(page.result(id).toString(), page.result(page.call("getDeviceId")).toString())
    }

    @Test
    fun weixinCallsAreAnsweredThroughWeixinJSBridge() {
        installWeChat()
        val page = Page(browser())
        val id = page.call("sendAppMessage", """{"title":"t","link":"${url("/goods")}","img_url":"${url("/none.png")}"}""")
        // The response copies the transaction from the request the app sent to WeChat, which is
        // how the reply is tied to this call.
        respondFromWeChat(SendMessageToWX.Resp().apply { transaction = nextWeChatRequest().getString("_wxapi_basereq_transaction") })
        assertEquals("window.WeixinJSBridge.onInvokeResult(\"$id\",{})", page.reply(id))
    }

    @Test
    fun anApiThatThrowsOnTheTransmitterRouteLeavesTheAppAnswering() {
        val page = Page(browser())
        // Stores a value that starts with the DEALER_JSON_OBJECT marker but is followed by broken
        // JSON, so reading it back with getValueForKey cannot parse it.
        page.call("setValueForKey", """{"note":"DEALER_JSON_OBJECT{oops"}""")
        page.call("getValueForKey", """{"key":["note"]}""")
        // result waits for a reply, so the test fails if the bridge has stopped answering.
        page.result(page.call("getDeviceId"))
    }

    @Test
    fun unreadableCallIsAnsweredFailed() {
        val page = Page(browser())
        // Calls the interface directly with serial 7, without idling the looper or touching
        // Page.serial; params is a string rather than an object.
        page.transmitter.invoke("""{"name":"getDeviceId","params":"not an object","serial":7}""")
        assertEquals("window.tsAppHostJSBridge.onCancelResult(7,{})", page.reply(7))
    }
}
