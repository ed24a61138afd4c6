/*
 * Adapts an optional Kotlin success lambda to an RxJava Consumer; with a null lambda the pair is
 * simply dropped.
 */
package com.netease.mail.dealer.ad.repository

import com.netease.mail.dealer.ad.bean.LaunchAdBean
import io.reactivex.functions.Consumer
import java.io.File

internal class AdConsumer (private val callback: ((Pair<LaunchAdBean, File>) -> Unit)?)
    : Consumer<Pair<LaunchAdBean, File>> {
    override fun accept(pair: Pair<LaunchAdBean, File>?) {
        callback?.invoke(pair!!)
    }
}
