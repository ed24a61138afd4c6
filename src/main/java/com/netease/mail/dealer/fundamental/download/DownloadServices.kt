/*
 * Holds one lazily created instance of each downloader. service returns the prefix-routing
 * DownloadServiceImpl, which calls back into forType to reach the HTTP, base64 or native instance.
 * The HTTP instance is a Retrofit proxy over an OkHttp client with 10-second connect and read
 * timeouts that retries on connection failure. Each instance is built on first use and then
 * reused.
 */
package com.netease.mail.dealer.fundamental.download

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object DownloadServices {

    /**
     * Use this entry point when the URL scheme is unknown; forType skips the routing.
     */
    val service: DownloadService
        get() = defaultService

    fun forType(type: DownloaderType): DownloadService {
        // The when is exhaustive over DownloaderType, so adding an enum value requires a branch
        // here.
        return when (type) {
            DownloaderType.HTTP -> httpService
            DownloaderType.BASE64 -> base64Service
            DownloaderType.NATIVE -> nativeService
        }
    }

    private const val readTimeoutSeconds = 10

    private const val connectTimeoutSeconds = 10

    private val httpService by lazy {
        val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(readTimeoutSeconds.toLong(), TimeUnit.SECONDS)
                .connectTimeout(connectTimeoutSeconds.toLong(), TimeUnit.SECONDS)
                .build()
        // Retrofit requires a base URL even though every call passes a full URL through @Url,
        // which replaces it.
        val retrofit = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://blank.nothing/")
                .build()
        retrofit.create(DownloadService::class.java)
    }

    private val base64Service by lazy {
        Base64ImageDownloader()
    }

    private val defaultService by lazy {
        DownloadServiceImpl()
    }

    private val nativeService by lazy {
        NativeImageDownloader()
    }
}
