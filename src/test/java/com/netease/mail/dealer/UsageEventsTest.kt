/*
 * Follows usage events to TestServer's statistics path one at a time: event waits for a request
 * whose path carries event_name=name and checks that its event_id equals that name. The share
 * dialog's two targets are clicked through their real views. The ending shows that recreating the
 * activity sends no launch event, while stopping and resuming it does.
 */
package com.netease.mail.dealer

import android.view.View
import com.netease.mail.dealer.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Launch, share click, WeChat share targets and return to the foreground reach addOnce. */
class UsageEventsTest : AppTest() {

    /**
     * request matches with contains, so the trailing & keeps a name from matching a longer event
     * name that begins with it.
     */
    private fun event(name: String) =
        assertEquals(name, TestServer.request("/main/a.js/?event_name=$name&").requestUrl.queryParameter("event_id"))

    @Test
    fun eventsReachStatisticsServerByName() {
        event("dealer_app_launch")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.visit("http://wx.shop.example/x/item")

        main.shareButton.performClick()
        event("dealer_share_click")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.weixin).performClick()
        event("dealer_wx_conversation_share_click")
        main.shareButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.circle).performClick()
        event("dealer_wx_circle_share_click")

        TestServer.requests.clear()
        controller.recreate()
        // A fixed pause, since what is checked is a request that should not arrive at all.
        Thread.sleep(500)
        assertFalse("a rotation is no return", TestServer.requests.any { it.path.contains("event_name=dealer_app_launch") })
        controller.pause().stop().restart().resume()
        event("dealer_app_launch")
    }
}
