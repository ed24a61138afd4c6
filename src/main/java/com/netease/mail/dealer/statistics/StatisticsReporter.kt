/*
 * Sends each statistics event to a remote API on the IO scheduler without waiting, passing the key
 * as both arguments along with the current time in milliseconds.
 */
package com.netease.mail.dealer.statistics

import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.statistics.Statistics
import com.netease.mail.dealer.net.ApiRegistry
import okhttp3.ResponseBody
import retrofit2.Response

class StatisticsReporter :Statistics{
    private val tag = "DCStatistics"
    override fun logEvent(key: String) {
        // The subscription is not kept, so the call cannot be cancelled. Any HTTP reply, including
        // error codes, reaches the first callback with its status logged, while network and other
        // failures go to the second.
        ApiRegistry.getDcStatisticApi()
                .addOnce(key, System.currentTimeMillis(), key)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe ({ t: Response<ResponseBody> ->
                    LogManager.info(tag, "addOnce $key ${t.code()}")

                },{t: Throwable? ->
                    LogManager.warnWithStack(tag, t)
                })

    }

}
