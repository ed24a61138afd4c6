package com.netease.mail.dealer.fundamental.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest

object CodecUtils {

    /**
     * Lowercase hex md5 of the UTF-8 bytes.
     */
    fun md5(text: String): String {
        return hex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))
    }

    /**
     * Lowercase hex md5 of the file content, or null when the file cannot be read.
     */
    fun md5(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(16384)
                var n = input.read(buffer)
                while (n != -1) {
                    digest.update(buffer, 0, n)
                    n = input.read(buffer)
                }
            }
            hex(digest.digest())
        } catch (e: IOException) {
            null
        }
    }

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
