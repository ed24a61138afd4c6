package com.netease.mail.dealer.net

import io.reactivex.Observable
import com.google.gson.JsonObject
import com.netease.mail.dealer.pojo.CommonResponse
import com.netease.mail.dealer.pojo.YanxuanLoginCookie
import com.netease.mail.dealer.pojo.YanxuanWechatLogin
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 严选相关Api
 */
interface YanxuanLoginApi {

  /**
   * 调用服务器，获取跳转url
   */
  @Headers("Content-Type: application/json")
  @POST("/api/v1/third/auth/yanxuan/wechat")
  fun convertUrl(@Body requestBody: JsonObject): Observable<CommonResponse<YanxuanWechatLogin>>

  /**
   * 将token传递到服务器，获取cookie
   */
  @Headers("Content-Type: application/json")
  @POST("/api/v1/third/auth/yanxuan/wechat/token")
  fun getCookieWithToken(@Body requestBody: JsonObject): Observable<CommonResponse<YanxuanLoginCookie>>

}
