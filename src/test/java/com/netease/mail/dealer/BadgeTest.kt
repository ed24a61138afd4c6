/*
 * Checks the notification button's badge in MainActivity against a stubbed unread endpoint. It
 * covers the count fetched at start, the stored copy, the broadcast path, the bridge calls
 * updateBadge and showMessageRedDot, and a refetch after returning to the foreground. Private
 * badge state is read by reflection after the main looper has run for 100 ms.
 */
package com.netease.mail.dealer

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.netease.mail.dealer.PageScript.invoke
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.appconfig.PushHelper
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.wxenvironment.widget.BadgeDrawable
import com.netease.mail.dealer.wxenvironment.widget.MarkedImageView
import com.netease.mail.dealer.wxenvironment.widget.WXBadgeTextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Unread count → broadcast → notification button; updateBadge; refresh on return to the foreground. */
class BadgeTest : AppTest() {

    /**
     * Stubs the unread endpoint to reply with count n inside a success envelope.
     */
    private fun unread(n: Int) = TestServer.answer("/api/v1/push/unread", """{"code":"200","data":{"notificationCenterUnread":$n}}""")

    @Before
    fun reset() {
        PreferenceStoreManager.getStore().remove(PushHelper.badgeKey)
        forgetWxLists()
    }

    @Test
    fun unreadCountShowsOnNotificationButtonIsStoredAndMarkedRead() {
        unread(7)
        TestServer.answer("/api/v1/push/unread/0", """{"code":"200"}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Marking notifications read goes to the server as a DELETE on the unread/0 path.
        assertEquals("DELETE", TestServer.request("/api/v1/push/unread/0").method)
        waitFor("the number on the button") { shown(main.notificationButton) == 7 }
        // The badge has width on MALL_PAGE and none on another shop page, so it follows the page
        // being shown.
        assertTrue("the badge shows with the button", badgeWidthOn(main, MALL_PAGE) > 0)
        assertEquals(0, badgeWidthOn(main, "https://shop.example/a"))
        // The fetched reply is also stored as JSON under PushHelper.badgeKey; the default {} only
        // applies if nothing was stored.
        val stored = PreferenceStoreManager.getStore().getWithDefault(PushHelper.badgeKey, "{}")
        assertEquals(7, JSONObject(stored).getInt("notificationCenterUnread"))

        // A local broadcast alone sets the count, here 12.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("ACTION_BADGE_CHANGED").putExtra("BADGE_NUMBER", 12))
        waitFor("two digits") { shown(main.notificationButton) == 12 }
        // Draws the badge onto a Canvas that only records the rounded rect, to measure the width
        // actually drawn. A two-digit count must use the drawable's largeSize.
        val badge = field(WXBadgeTextView::class.java, "mBadgeDrawable", field(MarkedImageView::class.java, "badgeView", main.notificationButton)!!) as BadgeDrawable
        var drawn: RectF? = null
        badge.draw(object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { drawn = RectF(rect) }
        })
        assertEquals("the badge widens after layout", badge.largeSize.toFloat(), drawn!!.width())
    }

    @Test
    fun updateBadgeRepliesDataAndRedDotShowsWithoutNumber() {
        // Starts at zero unread, so the later shown value of 0 means the dot is visible with no
        // number.
        unread(0)
        TestServer.answer("/api/v1/push/unread/0", """{"code":"200"}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bridge answers updateBadge by evaluating script in the host WebView, so the test
        // polls the last evaluated script for the count.
        invoke(main, "updateBadge", "{}")
        waitFor("the reply") { shadowOf(main.hostView).lastEvaluatedJavascript?.contains("\"notificationCenterUnread\":0") == true }

        invoke(main, "showMessageRedDot", """{"show":true}""")
        waitFor("the red dot") { shown(main.notificationButton) == 0 }
    }

    @Test
    fun returnToForegroundRefreshesBadge() {
        unread(2)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the first count") { shown(controller.get().notificationButton) == 2 }
        unread(5)
        // Pause, stop, restart and resume run the leave-and-return lifecycle. The count stubbed to
        // 5 must then appear, and the unread path must have been fetched at least twice.
        controller.pause().stop().restart().resume()
        waitFor("the new count") { shown(controller.get().notificationButton) == 5 }
        assertTrue(TestServer.requests.count { it.path == "/api/v1/push/unread" } >= 2)
    }

    /** What the button shows: null for nothing, 0 for the red dot, else the number. */
    private fun shown(button: MarkedImageView): Int? {
        // Runs main-looper tasks due within 100 ms, so posted badge updates land before the fields
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val badge = field(MarkedImageView::class.java, "badgeView", button) ?: return null
        val drawable = field(WXBadgeTextView::class.java, "mBadgeDrawable", badge)!!
        return if (field(drawable.javaClass, "visible", drawable) == true) field(drawable.javaClass, "count", drawable) as Int else null
    }

    /** The badge's width once [url] shows and the title bar is laid out. */
    private fun badgeWidthOn(main: MainActivity, url: String): Int {
        main.visit(url)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return (field(MarkedImageView::class.java, "badgeView", main.notificationButton) as View).width
    }

    /**
     * getDeclaredField only sees fields declared on exactly that class, so callers pass the
     * declaring class, for example WXBadgeTextView for mBadgeDrawable.
     */
    private fun field(c: Class<*>, name: String, o: Any): Any? =
        c.getDeclaredField(name).apply { isAccessible = true }.get(o)
}

