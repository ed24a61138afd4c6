/*
 * Builds the user-state and statistics Retrofit services lazily, once each, from
 * RetrofitProvider's APP_PRIVATE and DC_STATISTICS instances, then returns that same instance on
 * every call.
 */
package com.netease.mail.dealer.net

/**
 * APi 注册
 */
object ApiRegistry {

  private val userStateApiInstance: UserStateApi by lazy {
    RetrofitProvider.getRetrofit(RetrofitType.APP_PRIVATE)
            .create(UserStateApi::class.java)
  }

  private val dcStatisticApiInstance: DCStatisticApi by lazy {
    RetrofitProvider.getRetrofit(RetrofitType.DC_STATISTICS)
            .create(DCStatisticApi::class.java)
  }

  fun getUserStateApi(): UserStateApi {
    return userStateApiInstance
  }

  fun getDcStatisticApi(): DCStatisticApi {
    return dcStatisticApiInstance
  }
}
