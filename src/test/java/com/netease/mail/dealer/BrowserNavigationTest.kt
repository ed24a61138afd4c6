/*
 * Calls shouldOverrideUrlLoading through go and checks both its result and what it started or
 * loaded. A main-tab page that leaves its host opens the new host in a secondary browser screen,
 * while the same host, or any link in a secondary screen, stays in place. Links to you.163.com are
 * reloaded with channel_type=1. Other schemes are handed to an app if one resolves, and are
 * dropped otherwise. file: URLs load in place, and SSL errors are cancelled.
 */
package com.netease.mail.dealer

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.webkit.SslErrorHandler
import com.netease.mail.dealer.activity.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** WxWebClient.shouldOverrideUrlLoading: true keeps the WebView from loading the URL itself. */
class BrowserNavigationTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * true means the app dealt with the URL; false lets the WebView load it.
     */
    private fun BrowserActivity.go(url: String) = hostView.wxWebClient.shouldOverrideUrlLoading(hostView, url)

    @Test
    fun leavingATs163PageOpensTheOtherHostInABrowserScreen() {
        val main = startBrowser(MALL_PAGE, true)
        assertTrue(main.go("https://shop.example/item?id=1"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        assertEquals("https://shop.example/item?id=1", intent.getStringExtra("INTENT_ENTRY_URL"))
        assertFalse(intent.getBooleanExtra("INTENT_IS_MAIN_TAB", true))

        // The same host as MALL_PAGE stays in the WebView.
        assertFalse(main.go("https://wx.ts.163.com/x/other"))
        // A secondary screen keeps other hosts in place instead of opening another screen.
        assertFalse(startBrowser(MALL_PAGE, false).go("https://shop.example/item"))
        // Neither of the last two calls started a screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun youPagesLoadWithChannelTypeOne() {
        val browser = startBrowser("https://shop.example/a", false)
        // No query gets ?channel_type=1 added, an existing query gets &channel_type=1, and another
        // channel_type value, such as 3, is replaced.
        assertTrue(browser.go("https://you.163.com/item"))
        assertEquals("https://you.163.com/item?channel_type=1", browser.web.lastLoadedUrl)
        assertTrue(browser.go("https://you.163.com/item?id=2"))
        assertEquals("https://you.163.com/item?id=2&channel_type=1", browser.web.lastLoadedUrl)
        assertTrue(browser.go("https://you.163.com/item?channel_type=3"))
        assertEquals("https://you.163.com/item?channel_type=1", browser.web.lastLoadedUrl)
        // A URL that already has channel_type=1 loads as it is, so the reload does not loop.
        assertFalse(browser.go("https://you.163.com/item?channel_type=1"))
    }

    @Test
    fun otherSchemesGoToAnAppOrAreBlockedAndSslErrorsCancel() {
        val main = startBrowser(MALL_PAGE, true)
        // Claimed even with no app to take it, so the WebView never tries to load the scheme.
        assertTrue(main.go("weixin://dl/business"))
        assertNull("no app handles it: dropped", shadowOf(app).nextStartedActivity)

        val wechat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        shadowOf(app.packageManager).addActivityIfNotPresent(wechat)
        shadowOf(app.packageManager).addIntentFilterForActivity(wechat, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("weixin")
        })
        assertTrue(main.go("weixin://dl/business"))
        assertEquals("weixin://dl/business", shadowOf(app).nextStartedActivity.dataString)

        // file: URLs load in the WebView, while ftp and scheme-less text are blocked without
        // starting anything.
        assertFalse(main.go("file:///android_asset/offline.html"))
        assertTrue(main.go("ftp://files.example/x"))
        assertTrue(main.go("no-scheme"))
        assertNull(shadowOf(app).nextStartedActivity)

        var answer = ""
        val handler = object : SslErrorHandler() {
            override fun cancel() { answer = "cancel" }
            override fun proceed() { answer = "proceed" }
        }
        // The error itself is passed as null; the handler must still be cancelled, never allowed
        // to proceed.
        main.hostView.wxWebClient.onReceivedSslError(main.hostView, handler, null)
        assertEquals("cancel", answer)
    }
}
