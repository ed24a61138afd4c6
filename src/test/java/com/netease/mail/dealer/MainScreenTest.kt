/*
 * Checks which URL MainActivity loads into its host web view for each start or intent, and checks
 * its no-network toast. start() returns the activity controller rather than the activity, so that
 * tests can send newIntent to a screen that is already running. The url extension reads the last
 * URL the shadow web view was asked to load. Before each test a key is removed from the
 * sync_cookie store, and the without-cookies test depends on that removal.
 */
package com.netease.mail.dealer

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.NetworkState
import com.netease.mail.dealer.pojo.Cookie
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The main screen and the no-network tip. */
class MainScreenTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun noCookies() {
        PreferenceStoreManager.getStore("sync_cookie").remove("key_default_host_name")
    }

    private fun start(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private val MainActivity.url get() = shadowOf(hostView).lastLoadedUrl

    @Test
    fun `with cookies the home page loads under the splash until the ad flow ends`() {
        // One stored cookie is enough for the home page to be chosen over the register page.
        CookieSync.setCookies(listOf(Cookie().apply { key = "x_si"; value = "7" }), true)
        val main = start().get()
        // The loaded URL is the mall URL followed by "?t="; the actual URL is the failure message.
        assertTrue(main.url, main.url.startsWith(AppConfig.getMallUrl() + "?t="))
        assertEquals(View.VISIBLE, main.splashLayout.visibility)
        waitFor("the ad flow to end") {
            // Each poll advances the looper by 200 ms, so the ad flow's delayed steps run between
            // retries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            main.splashLayout.visibility == View.GONE
        }
    }

    @Test
    fun `without cookies the register page loads`() {
        val main = start().get()
        assertTrue(main.url, main.url.startsWith(DealerUtil.toFullUrl("app.example/x/sharer/goRegister") + "?t="))
    }

    @Test
    fun `a tuishou link loads its url, at start and when the screen runs`() {
        val link = { page: String -> Intent(Intent.ACTION_VIEW, Uri.parse("tuishou://open?url=" + Uri.encode(page))) }
        val controller = start(link("http://wx.mall.example/x/a"))
        // Exact equality shows that a page coming from a link loads as given, with no "?t="
        // appended.
        assertEquals("http://wx.mall.example/x/a", controller.get().url)
        controller.newIntent(link("http://wx.mall.example/x/b"))
        assertEquals("http://wx.mall.example/x/b", controller.get().url)
        // A running screen ignores a link to a host outside the mall and keeps page b loaded.
        controller.newIntent(link("https://other.example/x"))
        assertEquals("an outside page stays out", "http://wx.mall.example/x/b", controller.get().url)
        // A link to an outside host given at start must not become the loaded URL either.
        assertNotEquals("https://other.example/x", start(link("https://other.example/x")).get().url)
    }

    @Test
    fun `a loadurl intent loads its url in the running screen`() {
        val controller = start()
        // The action is the package name followed by ".action.loadurl", and the page to load comes
        // from the INTENT_ENTRY_URL extra.
        controller.newIntent(Intent(app.packageName + ".action.loadurl")
            .putExtra("INTENT_ENTRY_URL", "http://wx.mall.example/x/c"))
        assertEquals("http://wx.mall.example/x/c", controller.get().url)
    }

    @Test
    fun `a dropped connection shows the no-network tip`() {
        start()
        // Nulling NetworkState's static instance means the broadcasts below are judged by the
        // shadow network info set next, not by state kept from before.
        ReflectionHelpers.setStaticField(NetworkState::class.java, "instance", null)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A connected network comes first, and its broadcast must show no toast.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            1, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        // A null active network means no connection, so the second broadcast must toast
        // wx_normal_no_net.
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.wx_normal_no_net), ShadowToast.getTextOfLatestToast())
    }
}
