/*
 * Builds four OkHttp clients, one per ClientType, and reuses them. All share 10-second read and
 * connect timeouts and retry on connection failure. Network interceptors run in this order:
 * headers, then cookies where used, then User-Agent, then Stetho in debug builds. Each client is
 * created lazily on its first getClient call and reused after that. The common headers are
 * computed once when the object initializes, so their OS, device, version and install id values
 * stay fixed for the process.
 */
package com.netease.mail.dealer.net

import android.os.Build
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.OsUtils
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClients {
    private const val readTimeoutSeconds: Long = 10
    private const val connectTimeoutSeconds: Long = 10

    /**
     * X-DL-OS joins SDK level, model and incremental build with "|", for example
     * "Android|29|Pixel|1234".
     */
    private val commonHeaders = mapOf<String, String>(
        "X-DL-OS" to "Android|${Build.VERSION.SDK_INT}|${Build.MODEL}|${Build.VERSION.INCREMENTAL}",
        "X-DL-DEVICE" to Build.MANUFACTURER,
        "X-DL-APP-VERSION" to AppConfig.versionCode.toString(),
        "x-dealer-trace-id" to OsUtils.getInstallId(AppUtils.getContext())
    )

    private val normalClient by lazy {
        val builder = OkHttpClient.Builder().retryOnConnectionFailure(true)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .addNetworkInterceptor(HeaderInterceptor(commonHeaders))
            .addNetworkInterceptor(UserAgentInterceptor())
        // Comparing with true means Stetho is added only when isDebug is exactly true.
        if (AppConfig.isDebug == true) builder.addNetworkInterceptor(StethoInterceptor())
        builder.build()
    }

    /**
     * Same as normalClient plus CookieInterceptor, placed after the header interceptor and before
     * the User-Agent one.
     */
    private val appPrivateClient by lazy {
        val builder = OkHttpClient.Builder().retryOnConnectionFailure(true)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .addNetworkInterceptor(HeaderInterceptor(commonHeaders))
            .addNetworkInterceptor(CookieInterceptor())
            .addNetworkInterceptor(UserAgentInterceptor())

        if (AppConfig.isDebug == true) builder.addNetworkInterceptor(StethoInterceptor())
        builder.build()
    }

    /**
     * Configured identically to appPrivateClient but built from its own builder, so it is a
     * separate instance with its own connection pool.
     */
    private val dcStatisticsClient by lazy {
        val builder = OkHttpClient.Builder().retryOnConnectionFailure(true)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .addNetworkInterceptor(HeaderInterceptor(commonHeaders))
            .addNetworkInterceptor(CookieInterceptor())
            .addNetworkInterceptor(UserAgentInterceptor())
        if (AppConfig.isDebug == true) builder.addNetworkInterceptor(StethoInterceptor())
        builder.build()
    }

    // Development client sends a fixed session cookie instead of the common headers
    private val devClient by lazy {
        val builder = OkHttpClient.Builder().retryOnConnectionFailure(true)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .addNetworkInterceptor(
                HeaderInterceptor(
                    mapOf(
                        "Cookie" to "d_a=<DEV_D_A_TOKEN>;x_si=<DEV_X_SI_TOKEN>",
                    )
                )
            )
            .addNetworkInterceptor(UserAgentInterceptor())
        if (AppConfig.isDebug == true) builder.addNetworkInterceptor(StethoInterceptor())
        builder.build()
    }

    /**
     * The when is an expression over every ClientType, so adding an enum value without a branch
     * fails to compile.
     */
    fun getClient(type: ClientType): OkHttpClient = when (type) {
        ClientType.APP_PRIVATE -> appPrivateClient
        ClientType.DC_STATISTICS -> dcStatisticsClient
        ClientType.NORMAL -> normalClient
        ClientType.DEV -> devClient
    }
}
