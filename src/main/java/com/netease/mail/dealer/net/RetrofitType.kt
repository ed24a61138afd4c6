/*
 * Selects which prebuilt Retrofit instance RetrofitProvider.getRetrofit returns; has no NORMAL
 * value.
 */
package com.netease.mail.dealer.net

enum class RetrofitType {
    APP_PRIVATE, DC_STATISTICS, DEV
}
