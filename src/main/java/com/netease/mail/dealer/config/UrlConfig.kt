package com.netease.mail.dealer.config

/**
 * Page URLs and the store names and keys the app keeps its settings under.
 */
object UrlConfig {

    private const val USER_STORE_NAME = "dealer_user"
    private const val CACHE_STORE_NAME = "dealer_h5_cache"
    // SyncManager writes the update under getUpdateKey(); GetAppUpdateHandler reads appUpdateKey.
    private const val UPDATE_KEY = "APP_UPDATE"

    val appUpdateKey = UPDATE_KEY
    val lastCheckTimeKey = "APP_UPDATE_LAST_CHECK_TIME"
    val appUpdateIdKey = "APP_UPDATE_LAST_ID"
    // An update already offered is offered again after three intervals.
    val updateIntervalMillis = 24 * 60 * 60 * 1000L

    // The page's own store (getValueForKey/setValueForKey); logout removes its last login there.
    val loginStoreName = CACHE_STORE_NAME
    val loginKey = "lastLogin"

    fun getShopUrl(): String = DealerUtil.toFullUrl("wx.mall.example/x/sharer/convert")

    fun storeName(): String = USER_STORE_NAME

    fun crmKey(): String = "CRM_INFO"

    fun getUpdateKey(): String = UPDATE_KEY

    fun cacheName(): String = CACHE_STORE_NAME
}
