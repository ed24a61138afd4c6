package com.netease.mail.dealer

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.activity.BrowserSpecialUrlActivity
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.activity.SchemeLaunchActivity
import com.netease.mail.dealer.appconfig.YanxuanLoginHelper
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.pojo.YanxuanWechatLogin
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A special URL in a page is logged into through an outside browser that returns with dealer://login. */
class BrowserLoginTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val qqBrowser = ComponentName("com.tencent.mtt", "com.tencent.mtt.MainActivity")
    private val callback = "https://wx.ts.163.com/x/done"

    @Before
    fun setUp() {
        // Makes starting an unresolvable intent fail, so the outside browser has to be registered
        // for the launch to work.
        shadowOf(app).checkActivities(true)
        // The special-URL list would otherwise stay as an earlier test first read it.
        forgetWxLists()
        // Stored as a JSON array of URL fragments; the intercepted URL contains this one.
        PreferenceStoreManager.getStore().put(WxEnvironmentConfig.specialUrlKey(), "[\"login.example/auth\"]")
        // pendingLogin is static and would otherwise carry over from an earlier test.
        YanxuanLoginHelper.pendingLogin = null
        TestServer.answer("/api/v1/third/auth/yanxuan/wechat",
            """{"code":"200","data":{"url":"https://login.example/page","token":"tk","callback":"$callback"}}""")
    }

    private fun openSpecialUrl(): Pair<BrowserActivity, BrowserSpecialUrlActivity> {
        val main = startBrowser(MALL_PAGE, true)
        // A main-frame GET whose URL contains the listed fragment, with an extra query.
        main.hostView.wxWebClient.shouldInterceptRequest(main.hostView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://login.example/auth?from=page")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        val intent = shadowOf(app).nextStartedActivity
        // Resolving the intent checks where it leads, even if it is implicit.
        assertEquals(BrowserSpecialUrlActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return main to Robolectric.buildActivity(BrowserSpecialUrlActivity::class.java, intent).setup().get()
    }

    private fun scheme(uri: String) = Robolectric.buildActivity(SchemeLaunchActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get()

    @Test
    fun loginInTheBrowserSetsCookiesAndLoadsTheCallback() {
        // The browser must be exported and must handle https views, or it cannot be resolved and
        // the launch fails.
        shadowOf(app.packageManager).addActivityIfNotPresent(qqBrowser).exported = true
        shadowOf(app.packageManager).addIntentFilterForActivity(qqBrowser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        TestServer.answer("/api/v1/third/auth/yanxuan/wechat/token",
            """{"code":"200","data":{"cookies":[{"key":"sid","value":"v1","domain":"wx.mall.example","expires":3600}],"callback":"$callback"}}""")
        val (main, special) = openSpecialUrl()
        // The intercepted URL is sent to the server in the request body.
        assertTrue(TestServer.request("/yanxuan/wechat").body.readUtf8().contains("login.example/auth"))
        waitFor("the login browser") { special.isFinishing }
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(qqBrowser, browser.component)
        assertEquals("https://login.example/page", browser.dataString)

        // tk matches the token from setUp's answer, so this link completes the pending login.
        val launch = scheme("dealer://login?source=web&token=tk")
        waitFor("the callback page") { main.web.lastLoadedUrl == callback }
        assertTrue(launch.isFinishing)
        // The cookie must reach both CookieSync's string and the WebView cookie store for its
        // domain.
        assertTrue(CookieSync.getCookieString().contains("sid=v1"))
        assertTrue(CookieManager.getInstance().getCookie("wx.mall.example").contains("sid=v1"))
        // A completed login clears the pending state.
        assertNull(YanxuanLoginHelper.pendingLogin)
    }

    @Test
    fun withoutTheListedBrowserTheNoBrowserTipShows() {
        // No browser is registered here, so opening the login page fails.
        val (_, special) = openSpecialUrl()
        waitFor("the login to fail") { special.isFinishing }
        assertEquals(app.getString(R.string.login_yanxuan_failed_with_no_browser), ShadowToast.getTextOfLatestToast())
        assertNull(YanxuanLoginHelper.pendingLogin)
    }

    @Test
    fun withoutAPendingLoginTheMainScreenOpens() {
        // With no pending login, the link just brings up the main screen with the loadurl action.
        val launch = scheme("dealer://login?source=web&token=tk")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(app.packageName + ".action.loadurl", intent.action)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun aWrongTokenShowsTheServerErrorTipAndOtherLinksClose() {
        // The pending token is tk but the link carries other, which counts as a server error.
        YanxuanLoginHelper.pendingLogin = YanxuanWechatLogin().apply { token = "tk" }
        val launch = scheme("dealer://login?source=web&token=other")
        assertTrue(launch.isFinishing)
        assertEquals(app.getString(R.string.login_yanxuan_failed_with_server_error), ShadowToast.getTextOfLatestToast())
        // A mismatched token never reaches the cookie endpoint.
        assertTrue(TestServer.requests.none { it.path.contains("/token") })

        // Another host and another scheme are closed without further action.
        assertTrue(scheme("dealer://share?source=web").isFinishing)
        assertTrue(scheme("other://login?source=web&token=tk").isFinishing)
        // None of the three launches started anything.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
