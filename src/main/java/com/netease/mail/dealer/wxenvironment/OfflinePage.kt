/*
 * Supplies the asset offline page address; callers append the failing URL to it.
 */
package com.netease.mail.dealer.wxenvironment

object OfflinePage {

    private const val OFFLINE_URL = "file:///android_asset/offline.html?origin_url="

    fun getOfflineUrl(): String {
        return OFFLINE_URL
    }
}
