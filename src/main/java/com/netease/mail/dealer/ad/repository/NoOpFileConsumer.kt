/*
 * Ignores downloaded files; preloading only needs the download to happen.
 */
package com.netease.mail.dealer.ad.repository

import io.reactivex.functions.Consumer
import java.io.File

internal object NoOpFileConsumer : Consumer<File> {
    override fun accept(file: File?) {
    }
}
