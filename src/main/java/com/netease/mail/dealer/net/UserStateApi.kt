/*
 * Retrofit service for account state: it handles cookies, app config, CRM info, device detection,
 * code verification, login and short-link creation. Some endpoints take their URL from the caller,
 * and some use absolute URLs that override the base URL.
 */
package com.netease.mail.dealer.net

import io.reactivex.Observable
import com.google.gson.JsonObject
import com.netease.mail.dealer.pojo.AppConfig
import com.netease.mail.dealer.pojo.CommonResponse
import com.netease.mail.dealer.pojo.CrmInfo
import com.netease.mail.dealer.pojo.DetectiveData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 用户状态查询相关接口
 */
interface UserStateApi {

  /**
   * 清除cookie
   */
  @DELETE
  @Headers("Content-Type: application/json")
  fun clearCookie(@Url clearUrl: String): Observable<JsonObject>

  /**
   * 获取App配置信息
   */
  @GET("/api/v1/config")
  fun getAppConfig(): Observable<CommonResponse<AppConfig>>

  /**
   * The path is relative, so it is resolved against the APP_PRIVATE base URL.
   */
  @GET("/api/v1/crmInfo")
  fun getCrmInfo(): Observable<CommonResponse<CrmInfo>>


  @Headers("Content-Type: application/json")
  @POST("https://wx.example/xhr/frontTrack/appDetect")
  fun appDetect(@Body detectiveData: DetectiveData): Observable<Response<ResponseBody>>

  @Headers("Content-Type: application/json")
  @POST
  fun verifyCode(@Url codeUrl: String, @Body jsonObject: JsonObject): Observable<JsonObject>

  @Headers("Content-Type: application/json")
  @POST
  fun login(@Url salesLoginUrl: String, @Body jsonObject: JsonObject): Observable<JsonObject>

  /**
   * The link is sent form-encoded as the "link" field, not as JSON.
   */
  @FormUrlEncoded
  @POST("https://wx.example/openapi/shortlink/")
  fun shortLink(@Field("link") shortLink: String): Observable<JsonObject>
}
