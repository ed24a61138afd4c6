/*
 * Fetches the current launch ad, checks it, downloads its image and hands the ad and file to the
 * caller on the main thread; separately preloads a list of images in the background.
 */
package com.netease.mail.dealer.ad.repository

import com.netease.mail.dealer.ad.api.LaunchAdApi
import com.netease.mail.dealer.ad.bean.CommonResponse
import com.netease.mail.dealer.ad.bean.LaunchAdBean
import com.netease.mail.dealer.fundamental.download.DownloadServices
import com.netease.mail.dealer.fundamental.log.LogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class LaunchAdRepository (private val api: LaunchAdApi){

    private val TAG = "LaunchAdRepo"

    fun loadEffectiveAd(success: ((Pair<LaunchAdBean, File>) -> Unit)?, error: ((Throwable) -> Unit)?) {
        // Request, validation and download run on the io scheduler; success or any thrown error is
        // delivered on the main thread.
        api.getEffectiveAd()
                .map(EffectiveAdMapper)
                .concatMap(FetchAdFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AdConsumer(success), AdErrorConsumer(error))
    }

    fun preloadPics() {
        api.getAwaitPics().subscribeOn(Schedulers.io())
            .subscribe(Consumer<CommonResponse<List<String>>> { resp -> resp?.apply{
                if (isSuccess) {
                    (data ?: emptyList()).forEach { url -> DownloadServices.service.getOrDownload(url)
                            .subscribe(NoOpFileConsumer, NoOpErrorConsumer)
                        LogManager.info(TAG, "download pic: $url")
                    }
                } else LogManager.info(TAG, "preload with error code = $code")
            }}, Consumer<Throwable> { t -> LogManager.warnWithStack(TAG, t)})
    }
}
