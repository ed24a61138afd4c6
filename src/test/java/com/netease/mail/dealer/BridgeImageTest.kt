/*
 * Exercises the page's image calls. getIDCardImage asks for storage permission and opens
 * CropActivity, which picks a file; the page then gets the cropped PNG as a base64 data URL, or a
 * cancel reply. uploadSingleImage saves data URLs, native paths or downloaded URLs into the
 * private directory and replies with a native: path.
 */
package com.netease.mail.dealer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import com.netease.mail.dealer.activity.CropActivity
import com.netease.mail.dealer.fundamental.util.FileUtils
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class BridgeImageTest : BridgeTestBase() {
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * The extra under which a permission request intent carries the permission names.
     */
    private val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

    /** Asks for a card image, granting storage when asked: the call id and the crop request. */
    private fun askForCardImage(page: Page): Pair<Int, Intent> {
        val id = page.call("getIDCardImage", """{"userInfo":"front"}""")
        // The permission request shows up as an activity started for result, which the test
        // answers the way the system would.
        val ask = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(storage.toList(), ask.intent.getStringArrayExtra(names)!!.toList())
        shadowOf(app).grantPermissions(*storage)
        // Both results are 0, the value of PERMISSION_GRANTED, one for each requested name.
        shadowOf(page.activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
            .putExtra(names, storage)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(0, 0)))
        // Idling the main looper lets the bridge act on the grant and start the crop screen.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val crop = shadowOf(page.activity).nextStartedActivityForResult.intent
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        return id to crop
    }

    @Test
    fun idCardImageIsCroppedAndRepliedAsBase64() {
        val page = Page(browser())
        val (id, cropIntent) = askForCardImage(page)
        // A 40 by 20 PNG written to the cache is the file the picker returns.
        val picked = File(app.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val crop = Robolectric.buildActivity(CropActivity::class.java, cropIntent).setup()
        val pick = shadowOf(crop.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answers CropActivity's ACTION_GET_CONTENT request with the file's Uri. The crop result
        // is then handed back to the page's activity.
        shadowOf(crop.get()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropped = shadowOf(crop.get()).resultIntent
        shadowOf(page.activity).receiveResult(cropIntent, shadowOf(crop.get()).resultCode, cropped)

        assertTrue(page.reply(id).startsWith("window.tsAppHostJSBridge.onSuccessResult($id,"))
        val result = page.result(id)
        assertEquals("front", result.getString("userInfo"))
        // The reply's image, with its data URL prefix removed, must decode to exactly the bytes of
        // the cropped file.
        assertArrayEquals(File(cropped.data!!.path!!).readBytes(),
            Base64.decode(result.getString("image").removePrefix("data:image/png;base64,"), Base64.DEFAULT))
    }

    @Test
    fun cancelledCropIsAnsweredFailed() {
        val page = Page(browser())
        val (id, cropIntent) = askForCardImage(page)
        shadowOf(page.activity).receiveResult(cropIntent, Activity.RESULT_CANCELED, null)
        // A cancelled crop echoes only userInfo in onCancelResult.
        assertEquals("window.tsAppHostJSBridge.onCancelResult($id,{\"userInfo\":\"front\"})", page.reply(id))
    }

    @Test
    fun uploadSingleImageSavesPrivateFilesAndReadsThemBack() {
        val page = Page(browser())
        fun upload(data: String) = page.result(page.call("uploadSingleImage", """{"imgData":"$data"}""")).getString("src")
        fun saved(src: String) = File(FileUtils.getPrivateDir(), src.removePrefix("native:")).readBytes()

        val fromData = upload("data:image/png;base64," + Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.NO_WRAP))
        assertTrue(fromData.startsWith("native:"))
        assertArrayEquals(byteArrayOf(1, 2, 3), saved(fromData))
        // A native: path fed back in is read and saved again with the same bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), saved(upload(fromData)))

        TestServer.answers["/img.png"] = MockResponse().setBody(Buffer().write(byteArrayOf(7, 8)))
        // An http URL is downloaded and its body saved.
        assertArrayEquals(byteArrayOf(7, 8), saved(upload(url("/img.png"))))

        File(app.filesDir, "outside.png").writeBytes(byteArrayOf(9))
        // A native path that leads out of the private directory is answered with onCancelResult
        // and an empty object, even though the file exists.
        val outside = page.call("uploadSingleImage", """{"imgData":"native:../outside.png"}""")
        assertEquals("window.tsAppHostJSBridge.onCancelResult($outside,{})", page.reply(outside))
    }
}
