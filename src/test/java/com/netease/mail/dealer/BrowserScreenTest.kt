/*
 * Top-level helpers here are shared by the other test files: MALL_PAGE, startBrowser, the web
 * shadow, visit, shows and forgetWxLists. The tests check the browser title bar, which depends on
 * whether the screen is the main tab and which page it shows. They also check the convert button,
 * back handling, hand-off of main-tab URLs to MainActivity, the offline page after a load error,
 * and that each finished page gets the bridge script. Static state in UpdateState and
 * WxEnvironmentConfig is reset before each test.
 */
package com.netease.mail.dealer

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.util.UpdateState
import com.netease.mail.dealer.wxenvironment.OfflinePage
import com.netease.mail.dealer.wxenvironment.WXBrowserActivity
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

const val MALL_PAGE = "https://wx.ts.163.com/x/mall/index"

/** Opens BrowserActivity on [url] as the app's intents do. */
fun startBrowser(url: String, mainTab: Boolean): BrowserActivity =
    Robolectric.buildActivity(BrowserActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
            .putExtra("INTENT_ENTRY_URL", url).putExtra("INTENT_IS_MAIN_TAB", mainTab)).setup().get()

/**
 * The WebView shadow, which records loaded URLs, history and evaluated scripts.
 */
val BrowserActivity.web get() = shadowOf(hostView)

/** The WebView reports a new page in its history, as after a navigation. */
fun WXBrowserActivity.visit(url: String) = hostView.wxWebClient.doUpdateVisitedHistory(hostView, url, false)

fun BrowserActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** WxEnvironmentConfig keeps the mall paths and special URLs it read first; tests start without. */
fun forgetWxLists() = listOf("mallPaths", "specialUrls").forEach {
    WxEnvironmentConfig::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
}

class BrowserScreenTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Static flag; a value left by another test would change how the screen behaves.
        UpdateState.isUpdating = false
        forgetWxLists()
    }

    @Test
    fun convertButtonOpensTheShopPageInABrowserScreenWithItsTitle() {
        // The configured agent is appended after a space to the WebView's own agent.
        WxEnvironmentConfig.userAgent = "dealer-agent"
        val main = startBrowser(MALL_PAGE, true)
        assertTrue(main.hostView.settings.userAgentString.endsWith(" dealer-agent"))
        main.visit(MALL_PAGE)
        assertTrue(main.shows(R.id.convertUrl) && main.shows(R.id.notificationBtn))
        assertFalse(main.shows(R.id.browserBack) || main.shows(R.id.browserClose))

        main.convertUrlButton.performClick()
        val intent = shadowOf(app).nextStartedActivity
        val url = intent.getStringExtra("INTENT_ENTRY_URL")!!
        // The url is passed as the failure message; the shop URL is followed by a t= query.
        assertTrue(url, url.startsWith(UrlConfig.getShopUrl() + "?t="))
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        assertEquals(url, browser.web.lastLoadedUrl)
        assertTrue(browser.shows(R.id.browserClose))

        browser.hostView.wxChromeClient.onReceivedTitle(browser.hostView, "Shop")
        assertEquals("Shop", browser.findViewById<TextView>(R.id.browserTitle).text.toString())
    }

    @Test
    fun backGoesThroughHistoryThenClosesASecondaryScreen() {
        val browser = startBrowser("https://shop.example/a", false)
        browser.visit("https://shop.example/a")
        assertTrue(browser.shows(R.id.browserBack) && browser.shows(R.id.browserShare))
        // Two entries, so the first back press can go back.
        browser.web.pushEntryToHistory("https://shop.example/a")
        browser.web.pushEntryToHistory("https://shop.example/b")

        browser.backButton.performClick()
        assertEquals(1, browser.web.goBackInvocations)
        assertFalse(browser.isFinishing)
        browser.onBackPressed()
        // The second press made no further goBack call and closed the screen instead.
        assertEquals(1, browser.web.goBackInvocations)
        assertTrue(browser.isFinishing)
    }

    @Test
    fun mainTabExitsOnASecondBackPress() {
        // A main-tab page on this host starts nothing and shows neither back nor share.
        val main = startBrowser("https://wx.mall.example/x/my", true)
        main.visit("https://wx.mall.example/x/my")
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(main.shows(R.id.browserBack))
        assertFalse("share hidden on white-listed hosts", main.shows(R.id.browserShare))

        main.onBackPressed()
        assertFalse(main.isFinishing)
        // The first back press only shows the exit tip; the second one finishes.
        assertEquals(app.getString(R.string.wx_normal_exit_tip), ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainTabUrlInASecondaryScreenGoesToTheMainScreen() {
        val browser = startBrowser("https://shop.example/a", false)
        // Loading a main-tab page in a secondary screen hands it to MainActivity with CLEAR_TOP
        // and closes this screen.
        browser.visit("https://wx.mall.example/x/my/")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        assertEquals("https://wx.mall.example/x/my/", intent.getStringExtra("INTENT_ENTRY_URL"))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(browser.isFinishing)
    }

    @Test
    fun loadErrorShowsTheOfflinePageAndEachPageGetsTheBridgeScripts() {
        val browser = startBrowser("https://shop.example/a", false)
        val client = browser.hostView.wxWebClient
        client.onReceivedError(browser.hostView, -2, "down", "https://shop.example/a b?x=1")
        val offline = browser.web.lastLoadedUrl
        // The prefix is escaped so that '?' and '.' match literally; only the type may vary.
        assertTrue(offline, Regex(Regex.escape(OfflinePage.getOfflineUrl() + "https://shop.example/a%20b?x=1&type=") + "(unknow|offline)").matches(offline))
        browser.visit(offline)
        assertFalse(browser.shows(R.id.browserShare))
        // An error on the offline page itself loads nothing new, which avoids a reload loop.
        client.onReceivedError(browser.hostView, -2, "down", offline)
        assertEquals(offline, browser.web.lastLoadedUrl)

        client.onPageFinished(browser.hostView, offline)
        // Lines are joined without separators, so the evaluated script is the asset with its line
        // breaks removed.
        val script = app.assets.open("ShareController.js").bufferedReader().readLines().joinToString("")
        assertEquals(script, browser.web.lastEvaluatedJavascript)
    }
}
