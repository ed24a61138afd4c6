package com.netease.mail.dealer.fundamental.util

import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.lang.reflect.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends each uncaught exception to the crash log, with the time, the public static fields of
 * infoClasses and the extra entries, then passes it on to the handler installed before.
 */
class CrashHandler(
    private val crashLogPath: String,
    private val infoClasses: List<Class<*>>,
    private val extra: List<Any?>
) : Thread.UncaughtExceptionHandler {

    private var previous: Thread.UncaughtExceptionHandler? = null

    fun install() {
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            writeLog(thread, e)
        } catch (ignored: Exception) {
        }
        previous?.uncaughtException(thread, e)
    }

    private fun writeLog(thread: Thread, e: Throwable) {
        val file = File(crashLogPath)
        file.parentFile?.mkdirs()
        PrintWriter(FileWriter(file, true)).use { out ->
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            out.println("==== crash at $time in thread ${thread.name}")
            for (cls in infoClasses) {
                for (field in cls.fields) {
                    if (Modifier.isStatic(field.modifiers)) {
                        val value = field.get(null)
                        out.println("${cls.simpleName}.${field.name} = " +
                                if (value is Array<*>) value.contentToString() else value)
                    }
                }
            }
            extra.forEach { out.println(it) }
            e.printStackTrace(out)
        }
    }
}
