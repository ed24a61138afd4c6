/*
 * Pairs a validated ad with the file for its linkUrl; zip emits one pair once the download yields
 * a file, and a download error fails the whole chain.
 */
package com.netease.mail.dealer.ad.repository

import com.netease.mail.dealer.ad.bean.LaunchAdBean
import com.netease.mail.dealer.fundamental.download.DownloadServices
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File

internal object FetchAdFunction : Function<LaunchAdBean, ObservableSource<out Pair<LaunchAdBean, File>>> {
    override fun apply(it: LaunchAdBean): ObservableSource<out Pair<LaunchAdBean, File>> {
        return Observable.just(it)
            .zipWith(
                DownloadServices.service.getOrDownload(it.linkUrl),
                ZipAdWithFile)
    }
}
