/*
 * Retrofit service that posts a ConvertCheckRequest as JSON and gets back a Boolean saying whether
 * the text needs its links converted.
 */
package com.netease.mail.dealer.net

import io.reactivex.Observable
import com.netease.mail.dealer.pojo.CommonResponse
import com.netease.mail.dealer.pojo.ConvertCheckRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface ConvertLinkApi {

  /**
   * 监测一句话是否需要转链
   */
  @POST("/api/v1/activityCenter/convertLink/shouldConvert")
  fun checkConvertText(
          @Body checkRequest: ConvertCheckRequest
  ): Observable<CommonResponse<Boolean>>
}
