/*
 * Checks the config the app fetches from TestServer's /api/v1/config: where each field ends up,
 * when it is fetched again, how an offered update apk is downloaded and checked, and app
 * detection. Every key the config writes, WxEnvironmentConfig's cached lists and the NetworkState
 * singleton are dropped before and after each test, so each test starts from no config. update
 * answers the config call with an update pointing at /dealer.apk on TestServer and starts the
 * fetch directly. wifi makes the connectivity service report a connected network first.
 */
package com.netease.mail.dealer

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.appconfig.Detective
import com.netease.mail.dealer.appconfig.SyncManager
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.CodecUtils
import com.netease.mail.dealer.fundamental.util.NetworkState
import com.netease.mail.dealer.pojo.AppUpdate
import com.netease.mail.dealer.receiver.SyncReceiver
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URI
import java.time.Duration

/** Config sync, the update download and app detection. */
class SyncTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = PreferenceStoreManager.getStore()
    private val apk = "the new apk".toByteArray()
    /**
     * forgetConfig removes exactly these keys, so a key the config writes but missing here
     * survives into the next test.
     */
    private val keys = listOf("WHITE_SCHEME_KEY", SyncManager.adWaitKey, "SHORT_LINK_KEY", "CONVERT_LINK_MAX_BYTES",
        "SHOW_NOTIFICATIONBTN_KEY", "APP_DETECT_SWITCH", "SPECIAL_URL_KEY", "PROTOCOL_KEY", "shortLinkList",
        UrlConfig.getUpdateKey())

    @Before
    @After
    fun forgetConfig() {
        keys.forEach { store.remove(it) }
        // These cached values are static; nulling them keeps one test's config and network state
        // out of the next.
        ReflectionHelpers.setStaticField(WxEnvironmentConfig::class.java, "mallPaths", null)
        ReflectionHelpers.setStaticField(WxEnvironmentConfig::class.java, "specialUrls", null)
        ReflectionHelpers.setStaticField(NetworkState::class.java, "instance", null)
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI, with subtype 0, available and connected.
     */
    private fun wifi() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED))

    private fun update(md5: String) {
        // The apk URL is built from the running server, so the download hits the /dealer.apk
        // answer registered below.
        TestServer.answer("/api/v1/config", """{"code":"200","data":{"update":{"id":"u2","version":999,
            "apkMd5":"$md5","updateUrl":"${TestServer.server.url("/dealer.apk")}"}}}""")
        TestServer.answers["/dealer.apk"] = MockResponse().setBody(Buffer().write(apk))
        // The fetch runs asynchronously, so tests wait on the store or the app log for its result.
        SyncManager.fetchAppConfig()
    }

    /**
     * Null until an update from the config has been stored.
     */
    private fun storedUpdate() = store.getValue(UrlConfig.appUpdateKey, AppUpdate::class.java)

    @Test
    fun `the config fetched at start is stored under the keys its readers use`() {
        // Each field is checked below through the code that reads it rather than through its key.
        // For example, supportApp ["zhifu"] makes isWhiteScheme("zhifu") true, and waitTime 7 is
        // read back as 7 instead of the default 3.
        TestServer.answer("/api/v1/config", """{"code":"200","data":{"supportApp":["zhifu"],
            "launchAdConfig":{"waitTime":7},"shortLinkList":["s.example"],"convertLinkMaxBytes":300,
            "notificationCenterShow":["wx.mall.example/x/my"],"appDetect":true,
            "thirdWXAuth":{"breakUrl":"login.example/break"},"protocol":"https","addShareTrace":true,
            "update":{"id":"u1","version":999,"apkMd5":"abc","needForceUpdate":true}}}""")
        // Setting up MainActivity is what starts the fetch in this test.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The stored update serves as the sign the config was handled; the assertions after it
        // expect the other fields to be stored by then.
        waitFor("the config") { storedUpdate() != null }
        assertEquals("u1", storedUpdate()!!.id)
        assertTrue(WxEnvironmentConfig.isWhiteScheme("zhifu"))
        assertEquals(7, store.get<Int>(SyncManager.adWaitKey, 3))
        assertEquals(listOf("s.example"), DealerUtil.getShortLinks())
        assertEquals(300L, store.getWithDefault("CONVERT_LINK_MAX_BYTES", 0L))
        assertTrue(WxEnvironmentConfig.isMallUri(URI("https://wx.mall.example/x/my")))
        // The breakUrl was given without scheme or query, yet a full https URL with a query still
        // counts as special.
        assertTrue(WxEnvironmentConfig.isSpecialUrl("https://login.example/break?from=app"))
        // protocol https is the scheme toFullUrl puts before a URL that has none.
        assertEquals("https://a.example/x", DealerUtil.toFullUrl("a.example/x"))
        val info = ShareInfo("t", "d", "http://s2.example/p", null)
        // Identity is compared, so this only proves convertShareInfo handed back a different
        // object under this config.
        assertTrue(DealerUtil.convertShareInfo(info) !== info)
        assertTrue(store.getWithDefault("APP_DETECT_SWITCH", false))
    }

    @Test
    fun `a network change fetches the config again five seconds later`() {
        // The receiver keeps this state in static fields, so an earlier test's network type or
        // pending fetch would otherwise carry over.
        ReflectionHelpers.setStaticField(SyncReceiver::class.java, "lastNetType", -1)
        ReflectionHelpers.setStaticField(SyncReceiver::class.java, "notifyPending", false)
        wifi()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for the start-up fetch and then forgets it, so the request awaited at the end can
        // only come from the broadcasts.
        TestServer.request("/api/v1/config")
        TestServer.requests.clear()
        // idle runs only tasks already due, so a fetch posted with a delay stays queued until
        // idleFor moves the looper clock 5000 ms on.
        repeat(2) {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        TestServer.request("/api/v1/config")
    }

    @Test
    fun `on wifi the update apk is downloaded and kept when its md5 matches`() {
        wifi()
        // The expected md5 comes from the same CodecUtils.md5 over a file with the bytes the
        // server sends, so it matches the download whatever text format md5 returns.
        val md5 = CodecUtils.md5(File(app.cacheDir, "expected").apply { writeBytes(apk) })!!
        update(md5)
        waitFor("the update") { storedUpdate() != null }
        // A kept apk is named after its md5 in the update folder, as in <update dir>/<md5>.apk.
        assertArrayEquals(apk, File(FileManager.getUpdateDirPath() + md5 + ".apk").readBytes())
    }

    @Test
    fun `an update apk whose md5 differs is not kept`() {
        wifi()
        val md5 = "0".repeat(32)
        update(md5)
        // The log line is the only outward sign the check ran; the file and store assertions
        // depend on waiting for it.
        waitFor("the md5 check") { File(FileManager.getAppLogPath()).readText().contains("md5 not equals") }
        assertFalse(File(FileManager.getUpdateDirPath() + md5 + ".apk").exists())
        // A rejected download leaves no update stored either.
        assertNull(storedUpdate())
    }

    @Test
    fun `with the detection switch on the next start posts the installed apps`() {
        Detective.setSwitch(true)
        // The detection report goes over HTTPS, so these JVM proxy settings send it through
        // TestServer. TestServer records the CONNECT line that names the report's host.
        System.setProperty("https.proxyHost", TestServer.server.hostName)
        System.setProperty("https.proxyPort", TestServer.server.port.toString())
        try {
            // Rerunning onCreate repeats the start-up with the switch now on.
            app.onCreate()
            waitFor("the detection report") {
                TestServer.requests.any { it.requestLine.startsWith("CONNECT wx.example:443") }
            }
        } finally {
            // Cleared in finally, so later HTTPS clients in this JVM do not go through the proxy.
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
    }
}
