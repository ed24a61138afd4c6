/*
 * Drives the bridge as a page would through Page.call, then checks what the app does on the native
 * side: title-bar buttons, the red dot, the clipboard and toast, and started screens. The right
 * button and the share button are one view, shareButton, so whichever enable call comes last sets
 * its visibility. The red dot has no public getter, so it is read by reflection. pushNewPage holds
 * back its reply until the opened screen returns a result.
 */
package com.netease.mail.dealer

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.netease.mail.dealer.imagepreview.ImagePreviewActivity
import com.netease.mail.dealer.wxenvironment.widget.MarkedImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BridgePageTest : BridgeTestBase() {
    /**
     * Counts only VISIBLE as on, so INVISIBLE and GONE both read as off.
     */
    private val View.on get() = visibility == View.VISIBLE

    @Test
    fun titleBarButtonsAndRedDot() {
        val page = Page(browser())
        page.call("enableRightButton", """{"title":"Rules","enable":true}""")
        assertEquals("Rules", page.activity.shareButton.text.toString())
        page.activity.shareButton.performClick()
        // The click is answered on the serial of the enableRightButton call that set the button
        // up, with "click" as the last argument; Page.serial still holds that id because call
        // pre-increments it and no call came after.
        assertEquals("window.tsAppHostJSBridge.onInvokeResult(${Page.serial},{'result':'success'},\"click\")", page.js)
        // Running false, true, false starts from the shown state and flips twice, so each
        // visibility change is checked both ways.
        for (enable in listOf(false, true, false)) {
            page.call("enableRightButton", """{"title":"Rules","enable":$enable}""")
            assertEquals(enable, page.activity.shareButton.on)
            // Share is set to the opposite of right on the same view, so the assertion proves the
            // later call overrides the earlier one.
            page.call("enableShareButton", """{"enable":${!enable}}""")
            assertEquals(!enable, page.activity.shareButton.on)
            page.call("enableBackButton", """{"enable":$enable}""")
            assertEquals(enable, page.activity.backButton.on)
        }
        // showRedDot is private, so isAccessible must be set before get works.
        val redDot = MarkedImageView::class.java.getDeclaredField("showRedDot").apply { isAccessible = true }
        for (show in listOf(true, false)) {
            page.call("showMessageRedDot", """{"show":$show}""")
            assertEquals(show, redDot.get(page.activity.notificationButton))
        }
    }

    @Test
    fun copyToClipboardCopiesAndTellsTheUser() {
        val page = Page(browser())
        val id = page.call("copyToClipboard", """{"text":"code 42"}""")
        // copyToClipboard replies with an empty object.
        assertEquals("{}", page.result(id).toString())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("code 42", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pushNewPageRepliesWhenTheBrowserReturnsAndPreviewImageOpensThePreview() {
        val page = Page(browser())
        // Without a url nothing is started, and the next line checks for that.
        page.call("pushNewPage")
        assertEquals(null, shadowOf(page.activity).nextStartedActivityForResult)
        val id = page.call("pushNewPage", """{"url":"${url("/next")}"}""")
        val opened = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals("${app.packageName}.action.openurl", opened.intent.action)
        assertEquals(url("/next"), opened.intent.getStringExtra("INTENT_ENTRY_URL"))
        assertEquals(false, opened.intent.getBooleanExtra("INTENT_IS_MAIN_TAB", true))
        // Before the opened screen returns, no evaluated script may carry this id; js may also
        // still be null.
        assertEquals(null, page.js?.takeIf { it.contains("($id,") })
        // Returning RESULT_OK releases the held reply, which has an empty object and an empty last
        // argument.
        shadowOf(page.activity).receiveResult(opened.intent, Activity.RESULT_OK, null)
        assertEquals("window.tsAppHostJSBridge.onInvokeResult($id,{},\"\")", page.reply(id))

        page.call("previewImage", """{"urls":["a.png","b.png"],"current":"b.png"}""")
        // The preview is started through the application, not the activity, so it is read from the
        // application's shadow.
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(listOf("a.png", "b.png"), preview.getStringArrayListExtra(ImagePreviewActivity.getImageUrlsKey()))
        assertEquals("b.png", preview.getStringExtra(ImagePreviewActivity.getCurrentUrlKey()))
    }
}
