package com.netease.mail.dealer.fundamental.log

import com.netease.mail.dealer.fundamental.log.Logger.LogLevel

/**
 * Sends each message to every logger given to init. Before init nothing is logged.
 */
object LogManager {

    @Volatile
    private var loggers: Array<out Logger> = emptyArray()

    @JvmStatic
    fun init(vararg loggers: Logger) {
        this.loggers = loggers
    }

    @JvmStatic
    fun info(tag: String, msg: String?) = log(LogLevel.I, tag, msg.toString())

    @JvmStatic
    fun warn(tag: String, msg: String?) = log(LogLevel.W, tag, msg.toString())

    @JvmStatic
    fun warnWithStack(tag: String, t: Throwable?) = log(LogLevel.W, tag, t?.stackTraceToString() ?: "null")

    @JvmStatic
    fun error(tag: String, msg: String) = log(LogLevel.E, tag, msg)

    @JvmStatic
    fun error(tag: String, t: Throwable) = log(LogLevel.E, tag, t.stackTraceToString())

    private fun log(level: LogLevel, tag: String, msg: String) {
        for (logger in loggers) {
            logger.log(level, tag, msg)
        }
    }
}
