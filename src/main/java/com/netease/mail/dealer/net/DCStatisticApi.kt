package com.netease.mail.dealer.net

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DCStatisticApi {

  /**
   * The event is sent by name and by id. The last three parameters have defaults.
   */
  @GET("main/a.js/")
  fun addOnce(
          @Query("event_name") eventName: String,
          @Query("t") time: Long,
          @Query("event_id") eventId: String,
          @Query("event_action") eventAction: String = "click",
          @Query("page_name") pageName: String = "dealer_app_android",
          @Query("client_type") clientType: String = "android"
  ): Observable<Response<ResponseBody>>
}
