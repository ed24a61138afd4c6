/*
 * Covers files and images in browser pages. For the file chooser, wxChromeClient.onShowFileChooser
 * starts a picker for a result, and the activity result is turned into the page's callback value.
 * For saving a picture, a long press on an image shows a dialog, and its save button downloads
 * from TestServer into a DealerSavedPic folder, then broadcasts a media scan. For the image
 * preview, previewImage goes through PageScript, and ImagePreviewActivity is built from the intent
 * that was started, to see which pages it shows or whether it closes.
 */
package com.netease.mail.dealer

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.netease.mail.dealer.activity.BrowserActivity
import com.netease.mail.dealer.imagepreview.ImagePreviewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File

/** Files and images in pages: the file chooser, saving a picture, the image preview screen. */
class BrowserFilesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val page = "https://shop.example/a"

    /**
     * Stands in for a multiple-file image input; createIntent supplies the picker intent that the
     * app starts.
     */
    private val imageInput = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    @Test
    fun fileInputGetsTheChosenFilesOrNullOnCancel() {
        val browser = startBrowser(page, false)
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        // Returning true means the app takes over the request and will invoke the callback itself.
        assertTrue(browser.hostView.wxChromeClient.onShowFileChooser(browser.hostView, callback, imageInput))
        val chooser = shadowOf(browser).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        val (one, two) = Uri.parse("content://media/1") to Uri.parse("content://media/2")
        // Two picked files arrive as clip data items, and both must reach the callback in order.
        val chosen = Intent().apply { clipData = ClipData.newRawUri("", one).apply { addItem(ClipData.Item(two)) } }
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, chosen)
        // single also proves the callback ran exactly once.
        assertArrayEquals(arrayOf(one, two), answers.single())

        assertTrue(browser.hostView.wxChromeClient.onShowFileChooser(browser.hostView, callback, imageInput))
        shadowOf(browser).receiveResult(shadowOf(browser).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // After the first answer, a cancelled pick must add exactly one null.
        assertNull(answers.drop(1).single())
    }

    private fun BrowserActivity.longPress(type: Int, url: String?): Boolean {
        // The shadow lets the test set what the WebView reports as being under the finger.
        web.setHitTestResult(ShadowWebView.createHitTestResult(type, url))
        // The listener receives hostView, as it would on a real long press.
        return web.onLongClickListener.onLongClick(hostView)
    }

    @Test
    fun longPressOnAnImageSavesItIntoDealerSavedPic() {
        TestServer.answer("/pic.png", "PNGDATA")
        val browser = startBrowser(page, false)
        // A plain link is not claimed: false, and no dialog.
        assertFalse(browser.longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, page))
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(browser.longPress(WebView.HitTestResult.IMAGE_TYPE, TestServer.server.url("/pic.png").toString()))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wx_save_pic_btn).performClick()

        // The download runs asynchronously, so the test waits for the success toast before it
        // looks for the file.
        waitFor("the saved tip") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.wx_save_pic_success) }
        // Exactly one scan broadcast must have been sent; its data URI is the saved file.
        val scan = shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        val file = File(scan.data!!.path!!)
        assertEquals("DealerSavedPic", file.parentFile!!.name)
        assertEquals("PNGDATA", file.readText())
    }

    @Test
    fun anEmptyUrlOrAFailedDownloadShowsTheFailureTip() {
        val failed = app.getString(R.string.wx_save_pic_failed)
        val browser = startBrowser(page, false)
        // An empty image url still consumes the press, but it skips the dialog and shows the
        // failure tip at once.
        assertTrue(browser.longPress(WebView.HitTestResult.IMAGE_TYPE, ""))
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(failed, ShadowToast.getTextOfLatestToast())

        // An image inside a link also offers saving; no answer was set for this path.
        assertTrue(browser.longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, TestServer.server.url("/missing.png").toString()))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wx_save_pic_btn).performClick()
        // The count reaches 2 only once the failure toast from the download has followed the first
        // one.
        waitFor("the second tip") { ShadowToast.shownToastCount() == 2 }
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
    }

    private fun BrowserActivity.previewImage(params: String): ViewPager? {
        PageScript.invoke(this, "previewImage", params)
        // The activity that previewImage started is built from its own intent, to see what it does
        // with the parameters.
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // A preview that finishes during setup is reported as null.
        return if (preview.isFinishing) null else preview.findViewById(R.id.photoViewPager)
    }

    @Test
    fun previewImageOpensOnTheCurrentImage() {
        val browser = startBrowser(page, false)
        val (a, b) = TestServer.server.url("/a.png").toString() to TestServer.server.url("/b.png").toString()
        val pager = browser.previewImage("""{"urls":["$a","$b"],"current":"$b"}""")!!
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        // With an empty list, current alone still yields one page.
        val lone = browser.previewImage("""{"urls":[],"current":"$a"}""")!!
        assertEquals(1, lone.adapter!!.count)
        // With an empty list and an empty current, the screen closes at once.
        assertNull(browser.previewImage("""{"urls":[],"current":""}"""))
    }
}
