/*
 * Adds a Cookie header to each outgoing request. The cookies come from the WebView cookie store
 * for the request's host or, when it has none, from CookieSync. The yx_aui install id is always
 * appended.
 */
package com.netease.mail.dealer.net

import android.text.TextUtils
import android.webkit.CookieManager
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.OsUtils
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class CookieInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.headers().newBuilder()
        var cookies: String? = CookieManager.getInstance()
            .getCookie(request.url()?.host())
        // Fall back to the stored cookie string when the WebView has none for this host
        if (cookies == null) {
            cookies = CookieSync.getCookieString()
        }
        // Null or empty cookies produce only the install id. Otherwise "a=1" becomes "a=1;
        // yx_aui=<id>".
        if (TextUtils.isEmpty(cookies)) {
            builder.add("Cookie", "yx_aui=" + OsUtils.getInstallId(AppUtils.getContext()))
        } else {
            builder.add("Cookie", "$cookies; yx_aui=" + OsUtils.getInstallId(AppUtils.getContext()))
        }
        val headers: Headers = builder.build()
        // The header builder starts from the request's own headers and uses add rather than set,
        // so any existing Cookie header is kept and this one is sent alongside it.
        return chain.proceed(request.newBuilder().headers(headers).build())
    }
}
