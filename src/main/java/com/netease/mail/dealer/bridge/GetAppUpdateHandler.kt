/*
 * Decides whether the page should be offered an app update. It uses only the AppUpdate record in
 * the preference store and a downloaded APK. An offer replies the record as JSON, and every other
 * case replies "{}". A forced update is offered at once. An optional update is offered only when
 * the last offer is old enough or the update id changed, and only if its APK exists.
 */
package com.netease.mail.dealer.bridge

import com.alibaba.fastjson.JSON
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.UpdateState
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.pojo.AppUpdate
import java.io.File

class GetAppUpdateHandler: AbstractLoginHandler() {
    private val tag = "TuishouGetAppUpdate"

    override fun handle(request: HybridRequest): Boolean {
        // Params must be present but are not read.
        request.params ?: return false
        val appUpdate = PreferenceStoreManager.getStore().getValue(UrlConfig.appUpdateKey, AppUpdate::class.java)
        // An older record is ignored: stored version 120 with app version 121 replies "{}". An
        // equal version goes on to the checks below.
        if (appUpdate == null || appUpdate.version < AppConfig.versionCode) {
            LogManager.info(tag, "appUpdate version = ${appUpdate?.version}, app version = ${AppConfig.versionCode} ")
            replyWithType(FunctionType.NORMAL, "{}")
        } else if (appUpdate.isNeedForceUpdate) {
            replyWithType(FunctionType.NORMAL, JSON.toJSONString(appUpdate))
            UpdateState.markUpdateRequired()
        } else {
            // If no check time is stored, the default of 0 makes this the full current epoch time.
            // Example: with a one-hour updateIntervalMillis and a last offer two hours ago, 2h is
            // not above 3h, so the reply is "{}" unless the id changed.
            val timeInterval = System.currentTimeMillis() -
                    PreferenceStoreManager.getStore().getWithDefault(UrlConfig.lastCheckTimeKey, 0L)
            // A null id compares as "", so a null id with no stored id counts as unchanged.
            val updateIdEqual = (appUpdate.id ?: "") ==
                    PreferenceStoreManager.getStore().getWithDefault(UrlConfig.appUpdateIdKey, "")
            if (timeInterval> UrlConfig.updateIntervalMillis * 3 || !updateIdEqual) {
                val apkFile = File("${FileManager.getUpdateDirPath()}${appUpdate.apkMd5}.apk")
                if (apkFile.exists()) {
                    replyWithType(FunctionType.NORMAL, JSON.toJSONString(appUpdate))
                    // The time and id are saved only when an offer is made, so a missing APK
                    // leaves the next call free to try again.
                    PreferenceStoreManager.getStore().put(UrlConfig.lastCheckTimeKey, System.currentTimeMillis())
                    PreferenceStoreManager.getStore().put(UrlConfig.appUpdateIdKey, appUpdate.id ?: "")
                } else {
                    replyWithType(FunctionType.NORMAL, "{}")
                    LogManager.error(tag, apkFile.absolutePath + " not exist")
                }
            } else {
                replyWithType(FunctionType.NORMAL, "{}")
                LogManager.info(tag, "timeInterval = $timeInterval, updateIdEqual = $updateIdEqual, appUpdate.id = ${appUpdate.id}, originId =  ${PreferenceStoreManager.getStore().getWithDefault(UrlConfig.appUpdateIdKey, "")}")
            }
        }
        return true
    }
}
