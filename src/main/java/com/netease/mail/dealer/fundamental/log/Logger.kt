package com.netease.mail.dealer.fundamental.log

import android.util.Log

/**
 * A log sink. Messages below the level set with setLevel are dropped.
 */
abstract class Logger {

    enum class LogLevel(val priority: Int) {
        D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR)
    }

    @Volatile
    private var minLevel = LogLevel.D

    fun setLevel(level: LogLevel) {
        minLevel = level
    }

    fun log(level: LogLevel, tag: String, msg: String) {
        if (level >= minLevel) {
            write(level, tag, msg)
        }
    }

    protected abstract fun write(level: LogLevel, tag: String, msg: String)
}
