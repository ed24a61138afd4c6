/*
 * Drives push handling through DealerPushHandlerService's callbacks, using the push SDK's own
 * message objects. A transmitted message becomes a notification whose id is the hashCode of the
 * message id. Tapping it starts MainActivity, which then loads the page and removes the
 * notification. PushReceiveActivity decodes a Base64 payload, fetches the push record by id and
 * passes it on, ending in BrowserActivity. The last tests cover client-id alias binding, which
 * depends on the sharer cookie, and the upload that follows a successful bind result.
 */
package com.netease.mail.dealer

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.util.Base64
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.activity.PushReceiveActivity
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.notification.NotificationHelper
import com.netease.mail.dealer.pojo.Cookie
import com.netease.mail.dealer.push.service.DealerPushService
import com.netease.mail.dealer.service.DealerPushHandlerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.igexin.sdk.PushManager as PushSdk

/** Push message → notification → tap → page; PushReceiveActivity; client id, alias, cid; push init. */
class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The service is created lazily, once per test instance and only when a test uses it.
     */
    private val service by lazy { Robolectric.buildService(DealerPushHandlerService::class.java).create().get() }

    // NotificationHelper keeps the manager of the first Application of the JVM.
    private val notifications
        get() = shadowOf(NotificationHelper::class.java.getDeclaredField("notificationManager")
            .apply { isAccessible = true }.get(NotificationHelper) as NotificationManager)

    @Test
    fun messageShowsNotificationAndTapOpensPageInMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The data has no scheme, and the test expects it to load as an http URL.
        service.onReceiveMessageData(service, GTTransmitMessage("msg-a", ("""{"title":"T1","content":"C1",""" +
            """"dataEnum":1,"activityEnum":1,"data":"wx.shop.example/x/p1"}""").toByteArray()))
        // Notifications are looked up under the hashCode of the message id string.
        val shown = notifications.getNotification("msg-a".hashCode())
        assertEquals("T1", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("C1", shown.extras.getString(Notification.EXTRA_TEXT))

        // Sending the content intent starts MainActivity; the test takes that intent from the
        // queue and delivers it to the running screen as newIntent.
        shown.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        main.newIntent(tap)
        waitFor("the page in the main screen") {
            shadowOf(main.get().hostView).lastLoadedUrl == "http://wx.shop.example/x/p1"
        }
        // Once the tap has been handled, the notification must be gone.
        assertNull(notifications.getNotification("msg-a".hashCode()))
    }

    @Test
    fun messageWithoutContentShowsNothing() {
        // Content made only of a space counts as empty, so no notification is posted.
        service.onReceiveMessageData(service, GTTransmitMessage("msg-b", """{"title":"T2","content":" "}""".toByteArray()))
        assertNull(notifications.getNotification("msg-b".hashCode()))
    }

    @Test
    fun receiveActivityPayloadFetchedByIdOpensBrowserAfterAd() {
        // The fetched record has activityEnum 2 and a page; the test expects it to end in
        // BrowserActivity rather than the main screen.
        TestServer.answer("/api/v1/push/msg/m42",
            """{"code":"200","data":{"dataEnum":1,"activityEnum":2,"data":"wx.shop.example/x/p2"}}""")
        // The payload is URL-safe Base64 without padding or wrapping; its data, m42, is the id
        // that the fetch above answers.
        val payload = Base64.encodeToString("""{"dataEnum":2,"data":"m42"}""".toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val receive = Robolectric.buildActivity(PushReceiveActivity::class.java,
            Intent().putExtra("payload", payload)).setup().get()
        // The receive activity finishes at once, leaving behind an intent for the main screen.
        assertTrue(receive.isFinishing)
        val toMain = shadowOf(app).nextStartedActivity
        Robolectric.buildActivity(MainActivity::class.java, toMain).setup()
        // Three seconds of looper time let the main screen's delayed steps run before the browser
        // is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        var browser: Intent? = null
        waitFor("the browser") {
            // nextStartedActivity removes what it returns, so the last intent seen is kept in case
            // a poll finds nothing new.
            browser = shadowOf(app).nextStartedActivity ?: browser
            browser?.component?.className == BrowserActivity::class.java.name
        }
        // The browser gets the page as an http URL with "?t=" appended.
        assertTrue(browser!!.getStringExtra("INTENT_ENTRY_URL")!!.startsWith("http://wx.shop.example/x/p2?t="))
    }

    @Test
    fun mainScreenInitialisesPush() {
        // The SDK's recorded services are cleared first, so only the main screen's setup can fill
        // them.
        PushSdk.getInstance().apply { pushService = null; intentService = null }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(DealerPushService::class.java, PushSdk.getInstance().pushService)
        assertEquals(DealerPushHandlerService::class.java, PushSdk.getInstance().intentService)
    }

    @Test
    fun clientIdBindsSharerAliasAndBindResultUploadsCid() {
        val sdk = PushSdk.getInstance().apply { alias = null }
        // With no sharer cookie stored, the client id binds no alias.
        service.onReceiveClientId(service, "cid-1")
        assertNull("no sharer id, no alias", sdk.alias)
        // Once a cookie named x_si holds S9, the same client id binds the alias S9.
        CookieSync.setCookies(listOf(Cookie().apply { key = "x_si"; value = "S9" }), false)
        service.onReceiveClientId(service, "cid-1")
        assertEquals("S9", sdk.alias)

        TestServer.answer("/api/v1/push/client/cid-ok", """{"code":"200","data":true}""")
        // Only the bind result whose code is "0" may lead to a POST to /api/v1/push/client/ with
        // its client id; the one with 30001 must send nothing.
        service.onReceiveCommandResult(service, BindAliasCmdMessage("app", 10010, "sn", "30001", "cid-failed"))
        service.onReceiveCommandResult(service, BindAliasCmdMessage("app", 10010, "sn", "0", "cid-ok"))
        assertEquals("POST", TestServer.request("/api/v1/push/client/cid-ok").method)
        assertFalse(TestServer.requests.any { it.path.contains("cid-failed") })
    }
}
