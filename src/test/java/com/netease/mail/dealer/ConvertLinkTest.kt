/*
 * Tests the clipboard link check. After MainActivity's first three seconds, and again on each
 * return to the foreground, the clipboard text is posted to shouldConvert. When the server answers
 * true, an AlertDialog offers the shop page, and its positive button opens a BrowserActivity. Text
 * longer than the CONVERT_LINK_MAX_BYTES preference is never sent. A failed check lets the same
 * text be checked again on a later return. The limit is removed after each test so it cannot leak
 * into others.
 */
package com.netease.mail.dealer

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The clipboard link check after the ad and on return to the foreground. */
class ConvertLinkTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every recorded request to the check endpoint, in order.
     */
    private val checks get() = TestServer.requests.filter { it.path.endsWith("/convertLink/shouldConvert") }

    private fun copy(text: String) = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText(null, text))

    private fun answer(convert: Boolean) = TestServer.answer("/api/v1/activityCenter/convertLink/shouldConvert",
        """{"code":"200","data":$convert}""")

    @After
    fun noLimit() = PreferenceStoreManager.getStore().remove(MAX_BYTES)

    @Test
    fun afterTheAdNewClipboardTextIsCheckedAndConvertPageOffered() {
        // A unique text, so it never matches anything earlier tests put on the clipboard.
        val text = "ad-${System.nanoTime()}"
        copy(text)
        answer(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs the main-looper tasks due within three seconds, which includes the check after the
        // ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(TestServer.request("shouldConvert").body.readUtf8().contains(text))
        waitFor("the offer") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component?.className)
        assertTrue(browser.getStringExtra("INTENT_ENTRY_URL")!!.startsWith(UrlConfig.getShopUrl()))
    }

    @Test
    fun returnToForegroundChecksTextWithinLimitAgainAfterAFailedCheck() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Leaving the screen and coming back, which triggers the foreground check.
        fun returnToForeground() = controller.pause().stop().restart().resume()
        val text = "fg-${System.nanoTime()}"
        copy(text)
        returnToForeground()
        // No answer is set yet in this test, so this first check fails.
        waitFor("the failed check") { checks.size == 1 }

        // 31 single-byte characters are one byte over the 30-byte limit, so that text is never
        // sent.
        PreferenceStoreManager.getStore().put(MAX_BYTES, 30L)
        copy("x".repeat(31))
        returnToForeground()
        copy(text)
        answer(true)
        returnToForeground()
        waitFor("the offer") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        // clone leaves the recorded body unread. Each value is the text between the first :" and
        // the next quote; two equal texts show that the failed check was retried and the long text
        // was skipped.
        assertEquals(listOf(text, text), checks.map { it.body.clone().readUtf8().substringAfter(":\"").substringBefore("\"") })
        // Only the successful check produced a dialog.
        assertEquals("no offer for a failed check", 1, ShadowAlertDialog.getShownDialogs().size)
    }

    private companion object {
        const val MAX_BYTES = "CONVERT_LINK_MAX_BYTES"
    }
}
