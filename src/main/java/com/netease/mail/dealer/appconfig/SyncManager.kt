/*
 * Fetches the app configuration from the server and passes the single response through a chain of
 * handlers, each saving one part of it to the preference store or to helper objects. The request
 * and every doOnNext handler run on an io thread in the order listed, and only the final
 * subscriber and the error logger run on the main thread. Each handler checks on its own that the
 * response is non-null and successful, so an unsuccessful response changes nothing. An exception
 * thrown by any handler stops the chain, skips the handlers after it and is passed to
 * ErrorLogHandler. UpdateHandler can also start a separate background APK download that stores the
 * update record only when the download succeeds.
 */
package com.netease.mail.dealer.appconfig

import android.accounts.NetworkErrorException
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.download.DownloadServices
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.CodecUtils
import com.netease.mail.dealer.fundamental.util.FileUtils
import com.netease.mail.dealer.fundamental.util.NetworkState
import com.netease.mail.dealer.net.ApiRegistry
import com.netease.mail.dealer.pojo.AppConfig
import com.netease.mail.dealer.pojo.CommonResponse
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import java.io.File
import java.util.Collections

object SyncManager {

    //Store的键值和日志标签
    val adWaitKey = "AD_WAIT_KEY"
    val logTag = "InitRepo"

    /**
     * Each call sends a new request and builds a new subscription, so calling it twice runs every
     * handler twice.
     */
    fun fetchAppConfig(){
        ApiRegistry.getUserStateApi().getAppConfig()
                .doOnNext(SupportAppHandler)
                .doOnNext(LaunchAdHandler)
                .doOnNext(ShortLinkHandler)
                .doOnNext(ConvertLinkHandler)
                .doOnNext(NotificationHandler)
                .doOnNext(AppDetectHandler)
                .doOnNext(WxAuthHandler)
                .doOnNext(ProtocolHandler)
                .doOnNext(ShareTraceHandler)
                .doOnNext(UpdateHandler)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateCheckHandler, ErrorLogHandler)
    }

    /**
     * Skipped when the list is null or empty, so the previously stored value stays in place;
     * otherwise the list is stored as a JSON array string.
     */
    private val SupportAppHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess && it.data.supportApp != null && it.data.supportApp.isNotEmpty()) {
            var array = JSONArray()
            for (item in it.data.supportApp) {
                array.put(item)
            }

            PreferenceStoreManager.getStore().put(WxEnvironmentConfig.whiteSchemeKey(), array.toString())
        }
    }

    /**
     * Falls back to 3 when launchAdConfig is missing.
     */
    private val LaunchAdHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            PreferenceStoreManager.getStore().put(adWaitKey,
                    it.data.launchAdConfig?.waitTime ?: 3)
        }
    }

    private val ShortLinkHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            // A missing list is saved as an empty list, so links saved earlier are replaced rather
            // than kept.
            DealerUtil.saveShortLinks(it.data.shortLinkList ?: Collections.emptyList())
        }
    }


    private val ConvertLinkHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            // Only a positive limit is stored; a zero or negative value keeps whatever was stored
            // before.
            if (it.data.convertLinkMaxBytes > 0L) {
                PreferenceStoreManager.getStore().put("CONVERT_LINK_MAX_BYTES", it.data.convertLinkMaxBytes)
            }
        }
    }

    private val NotificationHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            if (it.data.notificationCenterShow != null) {
                val key = WxEnvironmentConfig.notificationBtnKey()
                // The object is stored as a JSON string serialized by fastjson.
                val value = JSON.toJSONString(it.data.notificationCenterShow)

                PreferenceStoreManager.getStore().put(key, value)
            }
        }
    }

    private val AppDetectHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            // A missing data object or flag turns detection off.
            Detective.setSwitch(it.data?.isAppDetect ?: false)
        }
    }

    private val WxAuthHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            // The array holds at most the one breakUrl, and it is stored only when that URL is
            // present.
            val array = JSONArray()
            if (it.data?.thirdWXAuth?.breakUrl != null) {
                array.put(it.data?.thirdWXAuth?.breakUrl)
            }

            if (array.length() > 0) {
                PreferenceStoreManager.getStore().put(WxEnvironmentConfig.specialUrlKey(), array.toString())
            }
        }
    }

    private val ProtocolHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            // Falls back to "http" when no protocol is given.
            DealerUtil.saveProtocol(it.data.protocol ?: "http")
        }
    }

    private val ShareTraceHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.isSuccess) {
            DealerUtil.setShortLinkEnabled(it.data.isAddShareTrace)
        }
    }

    private val UpdateHandler = Consumer<CommonResponse<AppConfig>> {
        // Runs only when both the update object and a non-empty apkMd5 are present, because the
        // md5 names the cached file and checks it.
        if (it != null && it.isSuccess && !TextUtils.isEmpty(it.data?.update?.apkMd5) && it.data?.update != null) {
            val update = it.data?.update!!

            // A forced update is stored at once, without downloading the APK first.
            if (update.isNeedForceUpdate) {
                LogManager.info(logTag, "save force update, md5 = ${update.apkMd5}, id = ${update.id}, version = ${update.version}")
                PreferenceStoreManager.getStore().put(UrlConfig.getUpdateKey(), update)
            } else {

                // The cached APK is named after its md5, so an md5 of "abc" maps to the file
                // abc.apk in the update directory.
                val apkFile = File(FileManager.getUpdateDirPath() + update.apkMd5 + ".apk")

                val md5Equals = TextUtils.equals(CodecUtils.md5(apkFile), update.apkMd5)

                val isWifi = NetworkState.getInstance().isWifi

                // The download starts only when the cached file does not match the expected md5
                // and the device is on Wi-Fi; in every other case the record is stored directly.
                if (!md5Equals && isWifi) {

                    DownloadServices.service.download(update.updateUrl)
                            .map {
                                if (it.isSuccessful) {
                                    // The download is written to temp.apk first, so a partial file
                                    // never appears under the final md5 name.
                                    val cache = FileManager.getUpdateDirPath() + "temp.apk"

                                    FileUtils.writeStream(cache, it.body()?.byteStream())
                                } else {
                                    throw NetworkErrorException("unexpected code ${it.code()}")
                                }

                            }
                            .map {
                                // The value returned by writeStream is hashed here, so a corrupt
                                // or incomplete download is caught before it is renamed.
                                val md5 = CodecUtils.md5(it)

                                if (!TextUtils.equals(md5, update.apkMd5)) {
                                    // This throws into the error callback, so the update record is
                                    // not stored.
                                    throw IllegalStateException("md5 not equals")
                                } else {
                                    it
                                }
                            }
                            .map {
                                val updateFile = File(FileManager.getUpdateDirPath() + update.apkMd5 + ".apk")
                                // An existing file at the target path is deleted before the
                                // rename.
                                if (updateFile.exists()) {
                                    updateFile.delete()
                                }

                                it.renameTo(updateFile)
                                it.delete()

                                updateFile
                            }
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                PreferenceStoreManager.getStore().put(UrlConfig.getUpdateKey(), update)
                                LogManager.info(logTag, "download apk success, md5 = ${update.apkMd5}, id = ${update.id}, version = ${update.version}")
                            }, {
                                LogManager.warnWithStack(logTag, it)
                            })

                } else {
                    PreferenceStoreManager.getStore().put(UrlConfig.getUpdateKey(), update)
                    LogManager.info(logTag, "normal update, don't need to download, md5Equals = $md5Equals, isWifi = $isWifi")
                }
            }
        }
    }

    private val UpdateCheckHandler = Consumer<CommonResponse<AppConfig>> {
        if (it != null && it.data?.update != null) {
        }
    }

    /**
     * Logs failures from the request itself and from any handler in the chain.
     */
    private val ErrorLogHandler = Consumer<Throwable> {
        LogManager.warnWithStack(logTag, it)
    }
}
