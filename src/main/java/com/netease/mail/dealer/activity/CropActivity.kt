package com.netease.mail.dealer.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.FileUtils
import java.io.File
import java.io.FileOutputStream

/**
 * Lets the user pick an image, scales it so its longer side is at most ARG_CROP_SIZE pixels and
 * returns it as a JPEG file: RESULT_OK with a file: Uri as data, or RESULT_CANCELED.
 */
class CropActivity : Activity() {

    companion object {
        const val ARG_CROP_SIZE = "crop_size"
        /** Fraction of full JPEG quality: 1 means 100. */
        const val ARG_CROP_QUALITY = "crop_quality"
        private const val TAG = "CropActivity"
        private const val REQUEST_PICK = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        try {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
        } catch (e: Exception) {
            LogManager.warnWithStack(TAG, e)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            try {
                setResult(RESULT_OK, Intent().setData(Uri.fromFile(save(uri))))
            } catch (e: Exception) {
                LogManager.warnWithStack(TAG, e)
            }
        }
        finish()
    }

    private fun save(uri: Uri): File {
        val maxSize = intent.getLongExtra(ARG_CROP_SIZE, 2000).toInt()
        val quality = (intent.getIntExtra(ARG_CROP_QUALITY, 1) * 100).coerceIn(1, 100)
        var bitmap = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }!!
        val longer = Math.max(bitmap.width, bitmap.height)
        if (maxSize in 1 until longer) {
            val scale = maxSize.toFloat() / longer
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, (bitmap.width * scale).toInt()), Math.max(1, (bitmap.height * scale).toInt()), true)
        }
        val file = File(FileUtils.getPrivateDir(), "crop_image.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file
    }
}
