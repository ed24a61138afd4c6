package com.netease.mail.dealer.appconfig

import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.OsUtils
import com.netease.mail.dealer.net.ApiRegistry
import com.netease.mail.dealer.pojo.DetectiveData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * When the config switch is on, reports which of the apps this app hands work to (WeChat, the
 * login browsers) are installed.
 */
object Detective {
    private const val TAG = "Detective"
    private const val SWITCH_KEY = "APP_DETECT_SWITCH"

    fun setSwitch(enabled: Boolean) {
        PreferenceStoreManager.getStore().put(SWITCH_KEY, enabled)
    }

    fun runDetective() {
        if (!PreferenceStoreManager.getStore().getWithDefault(SWITCH_KEY, false)) {
            return
        }
        Observable.fromCallable {
            val packages = listOf("com.tencent.mm") + YanxuanLoginHelper.specialBrowsers.map { it.packageName }
            DetectiveData(OsUtils.getInstallId(AppUtils.getApplicationContext()),
                    packages.filter { OsUtils.isAppInstalled(it) })
        }
                .flatMap { ApiRegistry.getUserStateApi().appDetect(it) }
                .subscribeOn(Schedulers.io())
                .subscribe({}, {
                    LogManager.warnWithStack(TAG, it)
                })
    }
}
