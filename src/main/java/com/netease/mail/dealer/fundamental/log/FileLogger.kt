package com.netease.mail.dealer.fundamental.log

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends timestamped lines to the file at path. Once the file is larger than cacheSize bytes it is
 * deleted and started afresh.
 */
class FileLogger(private val path: String, private val cacheSize: Long) : Logger() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    override fun write(level: LogLevel, tag: String, msg: String) {
        try {
            val file = File(path)
            if (file.length() > cacheSize) {
                file.delete()
            }
            file.parentFile?.mkdirs()
            FileWriter(file, true).use {
                it.write("${dateFormat.format(Date())} ${level.name}/$tag: $msg\n")
            }
        } catch (ignored: IOException) {
        }
    }
}
