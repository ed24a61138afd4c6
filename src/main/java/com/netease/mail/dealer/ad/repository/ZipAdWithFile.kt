/*
 * Combines an ad with its downloaded image file into the Pair that the success callback receives.
 */
package com.netease.mail.dealer.ad.repository

import com.netease.mail.dealer.ad.bean.LaunchAdBean
import io.reactivex.functions.BiFunction
import java.io.File

internal object ZipAdWithFile : BiFunction<LaunchAdBean, File, Pair<LaunchAdBean, File>> {
    override fun apply(bean: LaunchAdBean, file: File): Pair<LaunchAdBean, File> {
        return Pair(bean, file)
    }
}
