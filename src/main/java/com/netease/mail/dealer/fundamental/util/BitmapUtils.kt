package com.netease.mail.dealer.fundamental.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.IOException

object BitmapUtils {

    // Its one caller uses the result as a WeChat thumbnail, which must stay small.
    private const val THUMB_SIZE = 128

    fun decodeFile(file: File): Bitmap? {
        return try {
            decode(file.readBytes(), THUMB_SIZE)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Decodes the body scaled to fit size x size. Null for a failed response or an undecodable body.
     */
    fun decodeResponse(resp: Response<ResponseBody>, size: Int): Bitmap? {
        if (!resp.isSuccessful) return null
        return try {
            decode(resp.body()?.bytes() ?: return null, size)
        } catch (e: IOException) {
            null
        }
    }

    private fun decode(bytes: ByteArray, size: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        var sample = 1
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return null
        val scale = size.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()),
                maxOf(1, (bitmap.height * scale).toInt()), true)
    }
}
