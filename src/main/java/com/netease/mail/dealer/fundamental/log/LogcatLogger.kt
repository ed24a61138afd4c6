package com.netease.mail.dealer.fundamental.log

import android.util.Log

class LogcatLogger : Logger() {

    override fun write(level: LogLevel, tag: String, msg: String) {
        Log.println(level.priority, tag, msg)
    }
}
