/*
 * Adds a fixed set of headers to every outgoing request before passing it on down the chain.
 */
package com.netease.mail.dealer.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 添加自定义header
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    var request = chain.request()
    val headerBuilder = request.headers().newBuilder()
    // add appends values, so a header the request already has gains a second value instead of
    // being replaced.
    headers.forEach {
      headerBuilder?.add(it.key, it.value)
    }

    request = request.newBuilder()
            .headers(headerBuilder?.build())
            .build()
    return chain.proceed(request)
  }
}
