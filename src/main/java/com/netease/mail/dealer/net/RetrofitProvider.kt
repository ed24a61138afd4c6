/*
 * Holds one Retrofit instance per RetrofitType, each bound to the matching HttpClients client, a
 * Gson converter and an RxJava2 call adapter. Unlike the lazy clients, these are built eagerly
 * when the object initializes. That forces creation of the three underlying OkHttp clients and
 * reads both base URLs at that moment.
 */
package com.netease.mail.dealer.net

import com.netease.mail.dealer.config.AppConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /**
     * AppConfig.getApiBaseUrl() is read once here, so later changes to it do not reach this
     * instance.
     */
    private val appPrivateRetrofit =
        Retrofit.Builder().client(HttpClients.getClient(ClientType.APP_PRIVATE))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(AppConfig.getApiBaseUrl()).build()

    private val dcStatisticsRetrofit =
        Retrofit.Builder().client(HttpClients.getClient(ClientType.DC_STATISTICS))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(StatisticUrls.getBaseUrl()).build()

    /**
     * Uses a fixed base URL instead of AppConfig, together with the fixed session cookie of the
     * DEV client.
     */
    private val devRetrofit =
        Retrofit.Builder().client(HttpClients.getClient(ClientType.DEV))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("http://10.245.209.59:8182").build()

    /**
     * Every RetrofitType needs a branch here, because the when is used as an expression.
     */
    fun getRetrofit(type: RetrofitType): Retrofit = when (type) {
        RetrofitType.APP_PRIVATE -> appPrivateRetrofit
        RetrofitType.DC_STATISTICS -> dcStatisticsRetrofit
        RetrofitType.DEV -> devRetrofit
    }
}
