/*
 * Prepares Robolectric so the real WeChat SDK finds WeChat installed, then lets tests open a
 * browser page, call its bridge and watch what leaves the app. What leaves the app shows up as
 * activities started toward WeChat's entry class, queries to WeChat's provider and scripts
 * evaluated in the WebView. installWeChat and resetShareTrace run before each ShareTestBase test,
 * and resetShareTrace plus a cookie wipe run after it. Waiting goes through waitFor, which runs
 * the main looper, and waitLonger repeats that up to three times. The recorded queries and scripts
 * sit in companion lists shared by all tests, so installWeChat and openBrowser clear them first.
 */
package com.netease.mail.dealer

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.wxapi.WXEntryActivity
import com.netease.mail.dealer.wxenvironment.WeChatShareClient
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Before
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.CopyOnWriteArrayList
import com.tencent.mm.opensdk.channel.a.a as SdkChecksum

/**
 * WeChat stand-in: the package `com.tencent.mm` as the real SDK accepts it (its signature, the
 * open-SDK level it reads from the package's meta-data, a launcher screen and the content provider
 * it asks), so requests reach `sendReq` and show up as started activities or provider queries.
 * Also drops what the app and FileProvider keep from an earlier test's Application.
 */
fun installWeChat(installed: Boolean = true) {
    // Both reflected fields are static, hence the null receiver in set and get; renaming either
    // field breaks this setup.
    WeChatShareClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    WeChatProvider.queries.clear()
    val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // With installed false the package is only removed and nothing else is set up; removePackage
    // returns Unit, which the early return hands back.
    if (!installed) return packages.removePackage("com.tencent.mm")
    // The signature is read from the SDK itself, so the installed package carries exactly the
    // value that SDK build compares against.
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    packages.installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        signatures = arrayOf(Signature(signature))
        applicationInfo = ApplicationInfo().apply {
            packageName = "com.tencent.mm"
            // respondFromWeChat sends this same number as _mmessage_sdkVersion.
            metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000) }
        }
    })
    val launcher = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
    packages.addActivityIfNotPresent(launcher)
    packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    // Registers the provider under the authority the SDK queries, so each of its queries lands in
    // WeChatProvider.queries.
    Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
}

/** WeChat's content provider: records the SDK's queries (path, selection arguments). */
class WeChatProvider : ContentProvider() {
    companion object {
        /**
         * Shared by every provider instance and every test, and cleared only by installWeChat; a
         * CopyOnWriteArrayList lets queries be added from any thread while a test iterates.
         */
        val queries = CopyOnWriteArrayList<Pair<String, List<String>>>()
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? {
        // A query on a URI with path /foo and arguments ["a"] is recorded as ("/foo", ["a"]), and
        // null arguments give an empty list; the null return hands the SDK no cursor.
        queries.add(uri.path!! to args.orEmpty().toList())
        return null
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Share-trace settings back to defaults (the app's preference store outlives a test). */
fun resetShareTrace() {
    // Tests that need short links turn them on and fill the list themselves.
    DealerUtil.setShortLinkEnabled(false)
    DealerUtil.saveShortLinks(emptyList())
}

/** The extras of the next request the SDK sent to WeChat's entry activity. */
fun nextWeChatRequest(): Bundle {
    val app = RuntimeEnvironment.getApplication()
    var intent: Intent? = null
    // Started activities are taken off the queue one at a time until one targets WeChat's entry
    // class; any screen started before it is discarded.
    waitLonger("a request to WeChat") {
        intent = shadowOf(app).nextStartedActivity
        intent?.component?.className == "com.tencent.mm.plugin.base.stub.WXEntryActivity"
    }
    // These !! cannot fail on the intent after a successful wait, since the condition needs a
    // non-null intent with that component.
    return intent!!.extras!!
}

/** WeChat's answer, delivered to the app's WXEntryActivity with the extras WeChat sends. */
fun respondFromWeChat(resp: BaseResp): WXEntryActivity {
    // The same content, version and package go into both the extras and SdkChecksum.a, so all four
    // extras agree with one another.
    val content = "weixin://sendresp"
    val version = 0x28000000
    // resp.toBundle writes the response's fields, such as errCode and transaction, which
    // WXEntryActivity reads back.
    val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
        .putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", version)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", SdkChecksum.a(content, version, "com.tencent.mm"))
    // setup runs create, start and resume, so the response has been handled before the activity is
    // returned and tests can check isFinishing at once.
    return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
}

/** Records every script the app evaluates in a WebView (Robolectric keeps only the last). */
@Implements(WebView::class)
class ScriptRecordingWebView : ShadowWebView() {
    companion object {
        val scripts = CopyOnWriteArrayList<String>()
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Every script is added in order before Robolectric's own handling, so reply can search
        // all of them rather than just the last.
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }
}

/** waitFor with room (15 s) for first use of the download and SDK code on a busy machine. */
private fun waitLonger(what: String, done: () -> Boolean) {
    // Three rounds of waitFor's five seconds give the 15 s. The timeouts of rounds one and two are
    // swallowed, and only the third is rethrown; done is evaluated afresh each round.
    for (i in 1..3) {
        try {
            return waitFor(what, done)
        } catch (e: IllegalStateException) {
            if (i == 3) throw e
        }
    }
}

/** Share tests: WeChat stood in, share-trace settings reset, the page's scripts recorded. */
@Config(shadows = [ScriptRecordingWebView::class])
abstract class ShareTestBase : AppTest() {

    @Before
    fun standIn() {
        installWeChat()
        resetShareTrace()
    }

    @After
    fun shareTrace() {
        resetShareTrace()
        // A null callback means nothing waits for the removal; cookies a page set would otherwise
        // reach the next test.
        CookieManager.getInstance().removeAllCookies(null)
    }

    /** A browser screen on [url], as the app opens one. */
    protected fun openBrowser(url: String = "https://shop.example/item?id=1"): BrowserActivity {
        // Cleared before the screen exists, so scripts from this page's own start-up are kept and
        // those of earlier pages are not.
        ScriptRecordingWebView.scripts.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
            .putExtra("INTENT_ENTRY_URL", url).putExtra("INTENT_IS_MAIN_TAB", false)
        val page = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        // The WebView's part: the page has loaded (Robolectric's WebView loads nothing).
        page.visit(url)
        return page
    }

    /** The page calls [name] through the bridge prompt, as WeixinJSBridge.js sends it. */
    protected fun BrowserActivity.invoke(name: String, params: JSONObject, serial: Int = 1) {
        // The JSON goes over as text, and serial defaults to 1; replies carry that serial back, as
        // in onSuccessResult(1,{}).
        PageScript.invoke(this, name, params.toString(), serial)
    }

    /** Waits for a reply script containing [part] and returns it. */
    protected fun reply(part: String): String {
        waitLonger("a reply with $part") { ScriptRecordingWebView.scripts.any { it.contains(part) } }
        // The earliest matching script is returned, so with several replies of the same kind the
        // first one wins.
        return ScriptRecordingWebView.scripts.first { it.contains(part) }
    }

    /** Answers [path] with an image (the app's own 48 px icon). */
    protected fun answerImage(path: String) {
        val bytes = RuntimeEnvironment.getApplication().resources.openRawResource(R.drawable.app_icon).readBytes()
        // The response is served for any request path ending in path, following TestServer's
        // suffix matching.
        TestServer.answers[path] = MockResponse().setBody(Buffer().write(bytes)).setHeader("Content-Type", "image/png")
    }

    protected fun nextStartedActivity(): Intent {
        var intent: Intent? = null
        // Unlike nextWeChatRequest, this takes whatever screen was started first, with no filter
        // on its target.
        waitLonger("a started screen") { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The web-page, image or mini-program message the app sent to WeChat next. */
    protected fun sentMessage() = SendMessageToWX.Req().apply { fromBundle(nextWeChatRequest()) }

    /**
     * An absolute URL on TestServer, for messages whose image answerImage serves.
     */
    protected fun imageUrl(path: String) = TestServer.server.url(path).toString()
}
