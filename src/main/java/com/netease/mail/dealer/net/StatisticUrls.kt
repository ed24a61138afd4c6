/*
 * Gives the statistics base URL: the dealer.dc.base system property when it is set, otherwise the
 * built-in default.
 */
package com.netease.mail.dealer.net

/**
 * 统计相关API域名
 */
object StatisticUrls {

  private const val BASE_URL = "https://dc.example/"

  @JvmStatic
  fun getBaseUrl(): String {
    return System.getProperty("dealer.dc.base") ?: BASE_URL
  }
}
