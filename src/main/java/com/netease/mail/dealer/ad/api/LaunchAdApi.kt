/*
 * Declares two Retrofit GET endpoints, each returning an RxJava Observable of CommonResponse: one
 * carries a list of strings, the other a LaunchAdBean.
 */
package com.netease.mail.dealer.ad.api

import com.netease.mail.dealer.ad.bean.CommonResponse
import com.netease.mail.dealer.ad.bean.LaunchAdBean
import io.reactivex.Observable
import retrofit2.http.GET

interface LaunchAdApi {
    @GET("/api/v1/launchAd/await")
    fun getAwaitPics(): Observable<CommonResponse<List<String>>>

    @GET("/api/v1/launchAd/effective")
    fun getEffectiveAd(): Observable<CommonResponse<LaunchAdBean>>
}
