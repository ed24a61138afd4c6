package com.netease.mail.dealer

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.fundamental.util.OsUtils
import com.netease.mail.dealer.hybrid.AppHostTransmitter
import com.netease.mail.dealer.wxapi.WXEntryActivity
import com.netease.mail.dealer.wxenvironment.WXBrowserActivity
import com.netease.mail.dealer.wxenvironment.WeChatShareClient
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** The bridge tests play the page, and WeChat where a call goes through it. */
abstract class BridgeTestBase : AppTest() {
    val app get() = RuntimeEnvironment.getApplication()

    fun url(path: String) = TestServer.server.url(path).toString()

    /** The browser screen as pushNewPage opens it. */
    fun browser(): BrowserActivity = Robolectric.buildActivity(BrowserActivity::class.java,
        Intent().putExtra("INTENT_ENTRY_URL", url("/page")).putExtra("INTENT_IS_MAIN_TAB", false)).setup().get()

    /** Sends what WeixinJSBridge.js sends; reads the JavaScript the app evaluates in reply. */
    class Page(val activity: WXBrowserActivity) {
        val web get() = activity.hostView
        val js: String? get() = shadowOf(web).lastEvaluatedJavascript
        val transmitter get() = shadowOf(web).getJavascriptInterface("appHostTransmitter") as AppHostTransmitter

        /** Through the prompt, or appHostTransmitter on the WebView's bridge thread. */
        fun call(name: String, params: String = "{}", prompt: Boolean = false): Int {
            val id = ++serial
            val message = """{"name":"$name","params":$params,"version":"1.0","serial":$id}"""
            if (prompt) web.wxChromeClient.onJsPrompt(web, web.url, "js://invoke?" + URLEncoder.encode(message, "UTF-8"), "", null)
            else Thread { transmitter.invoke(message) }.apply { start(); join() }
            shadowOf(Looper.getMainLooper()).idle()
            return id
        }

        fun reply(id: Int): String {
            waitFor("the reply to $id") { js?.let { it.contains("($id,") || it.contains("(\"$id\",") } == true }
            return js!!
        }

        fun result(id: Int): JSONObject = reply(id).let { JSONObject(it.substring(it.indexOf(',') + 1, it.lastIndexOf('}') + 1)) }

        companion object {
            var serial = 100
        }
    }

    /** WeChat: a `com.tencent.mm` package signed as the SDK checks. */
    object WeChat {
        private val app get() = RuntimeEnvironment.getApplication()

        fun install() {
            val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.tencent.mm"
                signatures = arrayOf(Signature(signature))
                applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            })
            // The client is built once per process, with the Application of the test that first used it.
            WeChatShareClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }

        /** The transaction of the next request the app sends to WeChat. */
        fun request(): String {
            var sent: Intent? = null
            waitFor("a request to WeChat") { sent = shadowOf(app).nextStartedActivity; sent?.component?.packageName == "com.tencent.mm" }
            return sent!!.getStringExtra("_wxapi_basereq_transaction")!!
        }

        /** WeChat answers through the app's WXEntryActivity. */
        fun answer(resp: BaseResp) {
            val content = "weixin://sendresp"
            val version = 638058496
            Robolectric.buildActivity(WXEntryActivity::class.java, Intent(app, WXEntryActivity::class.java)
                .putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", WxChecksum.a(content, version, "com.tencent.mm"))).setup()
        }
    }
}

class BridgeTransportTest : BridgeTestBase() {

    @Test
    fun promptOnTheMainScreenReachesTheApiAndIsAnsweredThroughTsAppHostJSBridge() {
        val page = Page(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val id = page.call("getDeviceId", prompt = true)
        assertEquals("window.tsAppHostJSBridge.onInvokeResult($id,{\"deviceId\":\"${OsUtils.getInstallId(app)}\"},\"\")",
            page.reply(id))
        assertEquals(page.result(id).toString(), page.result(page.call("getDeviceId")).toString())
    }

    @Test
    fun weixinCallsAreAnsweredThroughWeixinJSBridge() {
        WeChat.install()
        val page = Page(browser())
        val id = page.call("sendAppMessage", """{"title":"t","link":"${url("/goods")}","img_url":"${url("/none.png")}"}""")
        WeChat.answer(SendMessageToWX.Resp().apply { transaction = WeChat.request() })
        assertEquals("window.WeixinJSBridge.onInvokeResult(\"$id\",{})", page.reply(id))
    }

    @Test
    fun unreadableCallIsAnsweredFailed() {
        val page = Page(browser())
        page.transmitter.invoke("""{"name":"getDeviceId","params":"not an object","serial":7}""")
        assertEquals("window.tsAppHostJSBridge.onCancelResult(7,{})", page.reply(7))
    }
}
