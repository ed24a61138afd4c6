/*
 * Retrofit service for push messages: it reads the unread badge, fetches a message payload by id,
 * clears unread counts per category, and registers or removes the client id.
 */
package com.netease.mail.dealer.net

import io.reactivex.Observable
import com.google.gson.JsonObject
import com.netease.mail.dealer.pojo.CommonResponse
import com.netease.mail.dealer.pojo.PushPayload
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 消息推送相关接口
 */
interface PushApi {


  /**
   * Returns the raw JsonObject, so callers parse the badge counts themselves.
   */
  @GET("/api/v1/push/unread")
  fun getPushBadge(): Observable<JsonObject>

  @GET("/api/v1/push/msg/{messageId}")
  fun getPushPayload(@Path("messageId") messageId: String): Observable<CommonResponse<PushPayload>>

  /**
   * 清除未读消息红点
   */
  @DELETE("/api/v1/push/unread/{category}")
  fun markUnread(@Path("category") category: Int): Observable<JsonObject>

  /**
   * The client id is sent as a path segment; POST registers it and the matching DELETE removes it.
   */
  @POST("/api/v1/push/client/{cid}")
  fun updatePushCid(@Path("cid") cid: String): Observable<CommonResponse<Boolean>>

  /**
   * 清除PushCid
   */
  @DELETE("/api/v1/push/client/{cid}")
  fun deletePushCid(@Path("cid") cid: String): Observable<CommonResponse<Boolean>>

}
