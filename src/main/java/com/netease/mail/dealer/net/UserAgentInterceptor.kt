/*
 * Replaces any User-Agent header on each request with AppConfig.userAgent. The value is read on
 * every call, so a changed value applies to later requests.
 */
package com.netease.mail.dealer.net

import com.netease.mail.dealer.config.AppConfig
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", AppConfig.userAgent).build()
        )
    }
}
