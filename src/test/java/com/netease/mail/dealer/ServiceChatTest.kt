/*
 * Drives the customer-chat integration through static fields on Unicorn. chatTitle shows that a
 * chat was opened, userInfo holds the last user info that was set, and setUserInfoResult decides
 * whether a set is accepted. Before each test these fields are reset and the cached CRM record is
 * removed from its preference store. After each test setUserInfoResult goes back to true. crm
 * reads that cached record back, so tests can check what the CRM fetch stored.
 */
package com.netease.mail.dealer

import android.content.Intent
import android.os.Looper
import com.netease.mail.dealer.PageScript.invoke
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.pojo.CrmInfo
import com.netease.mail.dealer.unicorn.UnicornConfig
import com.qiyukf.unicorn.api.Unicorn
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** showQiYu and the chat notification open the chat; CRM info → user info with retries; logout. */
class ServiceChatTest : AppTest() {
    /**
     * This is null when no CrmInfo is stored under UrlConfig's key.
     */
    private val crm get() = PreferenceStoreManager.getStore(UrlConfig.storeName()).getValue(UrlConfig.crmKey(), CrmInfo::class.java)

    @Before
    fun reset() {
        Unicorn.chatTitle = null
        Unicorn.userInfo = null
        Unicorn.setUserInfoResult = true
        PreferenceStoreManager.getStore(UrlConfig.storeName()).remove(UrlConfig.crmKey())
    }

    @After
    fun answerTrue() {
        Unicorn.setUserInfoResult = true
    }

    /**
     * The sharerId in this reply is what the tests expect to find as both the cached record's
     * sharerId and the user info's userId.
     */
    private fun answerCrm(sharer: String) = TestServer.answer("/api/v1/crmInfo",
        """{"code":"200","data":{"realName":"Li","mobile":"138","sharerId":"$sharer","ip":"client-ip","authentication":true}}""")

    @Test
    fun showQiYuOpensChatSendsCachedCrmInfoAndLogoutClearsIt() {
        answerCrm("S7")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        invoke(main, "showQiYu", "{}")
        assertEquals(UnicornConfig.serviceTitle, Unicorn.chatTitle)
        waitFor("the user info") { Unicorn.userInfo != null }
        assertEquals("S7", Unicorn.userInfo.userId)
        assertEquals("S7", crm?.sharerId)
        val items = JSONArray(Unicorn.userInfo.data)
        // The user info data must be a JSON array of 17 items, of which exactly those with a
        // positive index are numbered 1 to 14 in order.
        assertEquals(17, items.length())
        assertEquals((1..14).toList(), (0 until items.length()).mapNotNull { items.getJSONObject(it).optInt("index").takeIf { i -> i > 0 } })

        TestServer.answer("/cookie/clear", """{"code":"200","data":[]}""")
        // Logout is given a URL on the test server and must end by clearing userInfo.
        invoke(main, "logout", """{"url":"${TestServer.server.url("/cookie/clear")}"}""")
        waitFor("the logout") { Unicorn.userInfo == null }
    }

    @Test
    fun notificationIntentOpensChatAndRefusedUserInfoIsRetried() {
        answerCrm("S8")
        // The first set is refused so that the retry path runs.
        Unicorn.setUserInfoResult = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The chat notification's extra on a new intent to the running screen must open the chat.
        controller.newIntent(Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", "chat"))
        assertEquals(UnicornConfig.serviceTitle, Unicorn.chatTitle)
        waitFor("the first try") { crm?.sharerId == "S8" }
        // A refused set leaves userInfo null even though the CRM record was cached.
        assertNull("refused: logged out", Unicorn.userInfo)

        Unicorn.setUserInfoResult = true
        // Three seconds of looper time let the retry run, and this time the set is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("S8", Unicorn.userInfo.userId)
        assertEquals(17, JSONArray(Unicorn.userInfo.data).length())
    }
}

