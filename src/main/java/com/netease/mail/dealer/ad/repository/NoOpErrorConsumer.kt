/*
 * Ignores download errors so preloading a picture never reports failure.
 */
package com.netease.mail.dealer.ad.repository

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
