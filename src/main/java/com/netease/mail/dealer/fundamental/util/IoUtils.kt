package com.netease.mail.dealer.fundamental.util

import java.io.Closeable
import java.io.IOException

object IoUtils {

    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
