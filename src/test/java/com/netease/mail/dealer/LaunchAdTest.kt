/*
 * Drives the main screen's launch ad flow against the shared test server and checks the splash
 * layout's visibility while the paused main looper is moved forward by fixed amounts. Each test
 * answers the effective-ad endpoint, starts MainActivity and either polls for the ad's skip view
 * or advances the looper clock. The @Before step stores a wait of 10 under the ad-wait preference
 * key and answers the picture path with three bytes. The @After step removes that key so the value
 * cannot carry into other tests.
 */
package com.netease.mail.dealer

import android.os.Looper
import android.view.View
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.appconfig.SyncManager
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.CodecUtils
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The launch ad on the main screen's splash. */
class LaunchAdTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The picture URL points back at the test server, so the ad reply makes the app download from
     * it; its md5 also names the cache file in the cached-picture test.
     */
    private val image = TestServer.server.url("/ad.png").toString()
    private val effective = "/api/v1/launchAd/effective"

    /**
     * Builds the effective-ad reply with displayTime 3; openInApp is put into the JSON as given
     * and decides where a click on the ad opens redirectUrl.
     */
    private fun ad(openInApp: Boolean = false) = """{"code":"200","data":{"linkUrl":"$image",
        "redirectUrl":"http://wx.mall.example/x/promo?id=1","displayTime":3,"openInApp":$openInApp}}"""

    @Before
    fun answerImage() {
        // The slow-flow test overrides this wait with 2, so that its 4-second server delay
        // outlasts the wait.
        PreferenceStoreManager.getStore().put(SyncManager.adWaitKey, 10)
        TestServer.answers["/ad.png"] = MockResponse().setBody(Buffer().write(byteArrayOf(1, 2, 3)))
    }

    @After
    fun forgetWait() = PreferenceStoreManager.getStore().remove(SyncManager.adWaitKey)

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Robolectric's paused looper runs delayed tasks only when idled, and idleFor moves its clock
     * forward by exactly this many milliseconds.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The splash still shows after [openFor] ms and is gone [closedWithin] ms later. */
    private fun MainActivity.assertSplashCloses(openFor: Long, closedWithin: Long) {
        idleFor(openFor)
        assertEquals(View.VISIBLE, splashLayout.visibility)
        idleFor(closedWithin)
        assertEquals(View.GONE, splashLayout.visibility)
    }

    /**
     * The skip view appears only after the ad has been fetched and shown, so the test polls for it
     * instead of idling for a fixed time.
     */
    private fun MainActivity.awaitAd(): View {
        waitFor("the ad") { findViewById<View?>(R.id.ad_skip)?.isShown == true }
        return findViewById(R.id.ad_skip)
    }

    @Test
    fun `an effective ad is downloaded and shown until its display time ends, await pictures preloaded`() {
        // The await endpoint lists pictures to preload, and the test later requires that /pre.png
        // was requested.
        TestServer.answer("/api/v1/launchAd/await", """{"code":"200","data":["${TestServer.server.url("/pre.png")}"]}""")
        TestServer.answer(effective, ad())
        val main = start()
        main.awaitAd()
        TestServer.request("/ad.png")
        TestServer.request("/pre.png")
        assertEquals(View.VISIBLE, main.splashLayout.visibility)
        // The ad has a displayTime of 3, counted from when it appeared. The splash must still show
        // 1.5 s later and be gone by 3.1 s.
        main.assertSplashCloses(1500, 1600)
    }

    @Test
    fun `a cached ad picture is shown without a download`() {
        // A file named by the md5 of the picture URL in the cache dir must be taken as the
        // picture, so no request for /ad.png may reach the server.
        File(app.cacheDir, CodecUtils.md5(image)).writeBytes(byteArrayOf(1))
        TestServer.answer(effective, ad())
        start().awaitAd()
        assertTrue(TestServer.requests.none { it.path.contains("/ad.png") })
    }

    @Test
    fun `skip closes the splash at once`() {
        TestServer.answer(effective, ad())
        val main = start()
        // The skip click hides the splash with no idling in between and starts no activity.
        main.awaitAd().performClick()
        assertEquals(View.GONE, main.splashLayout.visibility)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `a click on the ad opens its url where the ad says`() {
        // With openInApp true a click must start BrowserActivity, and the redirect URL gains an
        // "&t=" parameter after its existing query.
        TestServer.answer(effective, ad(openInApp = true))
        val main = start()
        main.awaitAd()
        main.findViewById<View>(R.id.ad_img).performClick()
        assertEquals(View.GONE, main.splashLayout.visibility)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getStringExtra("INTENT_ENTRY_URL")!!.startsWith("http://wx.mall.example/x/promo?id=1&t="))
    }

    @Test
    fun `no ad closes the splash after a pause`() {
        TestServer.answer(effective, """{"code":"200","data":null}""")
        val main = start()
        // Waiting for the logged "no ad" error fixes the moment the flow failed, so the 1000 ms
        // and 600 ms below count from there.
        waitFor("the ad error") { File(FileManager.getAppLogPath()).readText().contains("IllegalStateException: no ad") }
        main.assertSplashCloses(1000, 600)
    }

    @Test
    fun `the stored wait time ends a slow ad flow`() {
        PreferenceStoreManager.getStore().put(SyncManager.adWaitKey, 2)
        // The headers come after 4 s while the stored wait is 2, so the splash must close by 2.1 s
        // without any ad.
        TestServer.answers[effective] = MockResponse().setBody(ad()).setHeadersDelay(4, TimeUnit.SECONDS)
        val main = start()
        main.assertSplashCloses(1500, 600)
    }
}
