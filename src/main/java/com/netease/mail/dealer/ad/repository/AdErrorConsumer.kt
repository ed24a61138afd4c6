/*
 * Same adaptation for errors; a null lambda silently swallows the throwable.
 */
package com.netease.mail.dealer.ad.repository

import io.reactivex.functions.Consumer

internal class AdErrorConsumer(private val callback: ((Throwable) -> Unit)?)
    : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        callback?.invoke(t!!)
    }
}
