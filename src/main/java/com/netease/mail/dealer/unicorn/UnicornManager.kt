/*
 * Drives the Unicorn customer-service SDK. init registers the app key, the notification entrance
 * and the Glide loader, and openServiceChat opens the chat screen after starting a CRM fetch. CRM
 * data comes from the user-state API, which also caches it in the preference store, or from that
 * cache, and is turned into a JSON array of items. sendUserInfo appends numbered device items,
 * picks the user id and calls Unicorn.setUserInfo, retrying after a delay when that call returns
 * false.
 */
package com.netease.mail.dealer.unicorn

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.MainHandler
import com.netease.mail.dealer.fundamental.util.OsUtils
import com.netease.mail.dealer.net.ApiRegistry
import com.netease.mail.dealer.pojo.CommonResponse
import com.netease.mail.dealer.pojo.CrmInfo
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.RequestCallback
import com.qiyukf.unicorn.api.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * 七鱼云客服功能管理类。支持向七鱼云注册用户名，展示在云客服网页上，方便识别用户。
 */
object UnicornManager {
    private val TAG = "UnicornManager"

    fun init() {
        // The result of Unicorn.init is only logged, and later calls in this object go ahead
        // whatever it returned.
        val result = Unicorn.init(AppUtils.getApplicationContext(), UnicornConfig.appKey, buildOptions(), GlideImageLoader())
        LogManager.info(TAG, "unicorn init $result")
    }

    /**
     * 打开聊天界面
     */
    fun openServiceChat(context: Context) {
        val source = ConsultSource("", UnicornConfig.serviceTitle, "custom information string")
        // The fetch is asynchronous, so the chat screen opens at once and user info reaches
        // Unicorn only when a successful response with data arrives.
        fetchCrmInfo(true)
        val options = SessionLifeCycleOptions()
        options.canCloseSession = true
        source.sessionLifeCycleOptions = options
        Unicorn.openServiceActivity(context, UnicornConfig.serviceTitle, source)
    }

    private fun buildOptions(): YSFOptions {
        val options = YSFOptions()
        val config = StatusBarNotificationConfig()
        config.notificationEntrance = MainActivity::class.java    // 用户点击通知消息后进入的 Activity
        options.statusBarNotificationConfig = config
        return options
    }

    /**
     * 存储用户信息
     */
    fun fetchCrmInfo(isNetwork: Boolean) {
        // With isNetwork true, the request runs on an io thread and its handlers run on the main
        // thread. With false, the cached CrmInfo is used at once on the caller's thread, and a
        // null from the store still sends device-only info.
        if (isNetwork) {
            ApiRegistry.getUserStateApi().getCrmInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CrmInfoResponseHandler, ErrorLogger)
        } else {
            val cacheCrm = PreferenceStoreManager.getStore(UrlConfig.storeName())
                    .getValue(UrlConfig.crmKey(), CrmInfo::class.java)
            buildUserInfo(cacheCrm)
        }
    }

    /**
     * 构建用户信息并发送到客服页面
     */
    private fun buildUserInfo(crmInfo: CrmInfo?) {
        val kvArray = JSONArray()
        var sharerId: String? = null
        // With CRM data, the array gets three key/value items and indexed items 1 to 4, so
        // numbering continues at 5. Without it, numbering starts at 1.
        if (crmInfo != null) {
            // 插入昵称
            kvArray.put(jsonKeyValue("real_name", getDisplayName(crmInfo)))
            // 电话
            kvArray.put(jsonKeyValue("mobile_phone", crmInfo.mobile ?: "空"))
            // 邮箱
            kvArray.put(jsonKeyValue("email", crmInfo.email ?: "空"))
            //银行卡号
            kvArray.put(jsonIndexedItem(1, "bankAccountId", "银行卡号",
                    crmInfo.bankAccountId ?: "空"))
            // 认证信息
            kvArray.put(jsonIndexedItem(2, "authentication", "实名认证",
                    if (crmInfo.isAuthentication) "已认证" else "未认证"))
            sharerId = crmInfo.sharerId
            // sharerId may be null. Android's JSONObject.put with a null value removes the key, so
            // this item then has no "value".
            kvArray.put(jsonIndexedItem(3, "shareId", "推手id", sharerId))
            // ip信息
            kvArray.put(jsonIndexedItem(4, "dealer-client-ip", "用户ip地址", crmInfo.ip ?: ""))
            sendUserInfo(kvArray, 4, sharerId)
        } else {
            sendUserInfo(kvArray, 0, null)
        }
    }


    /**
     * Runs on the main thread because of observeOn. Only a successful response with data is cached
     * and sent; any other response is just logged.
     */
    private object CrmInfoResponseHandler : Consumer<CommonResponse<CrmInfo>> {
        override fun accept(res: CommonResponse<CrmInfo>) {
            LogManager.info(TAG, "crm result = ${res.data?.toString()}")
            if (res.isSuccess && res.data != null) {
                // update value
                PreferenceStoreManager.getStore(UrlConfig.storeName())
                        .put(UrlConfig.crmKey(), res.data)

                // set user info at request result
                buildUserInfo(res.data)
            }
        }

    }

    /**
     * Request errors are logged with their stack, and no user info is sent for that fetch.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            LogManager.warnWithStack(TAG, e)
        }
    }

    private fun getDisplayName(crmInfo: CrmInfo): String {
        // Picks the first non-empty value among realName, mobile, email and sharerId, else "空".
        // For example, an empty realName and mobile with an email set yields the email.
        return if (!TextUtils.isEmpty(crmInfo.realName)) crmInfo.realName else if (!TextUtils.isEmpty(crmInfo.mobile)) crmInfo.mobile else if (!TextUtils.isEmpty(crmInfo.email)) crmInfo.email else if (!TextUtils.isEmpty(crmInfo.sharerId)) crmInfo.sharerId else "空"
    }

    /**
     * 发送用户信息
     *
     */
    private fun sendUserInfo(kvArray: JSONArray, lastIndex: Int, sharerId: String?,
                             retryCount: Int = 3) {
        // Snapshot taken before the device items are appended. A retry starts from this copy, so
        // it re-adds the device items with a fresh time instead of duplicating them.
        val copyJson = JSONArray(kvArray.toString())
        val userInfo = YSFUserInfo()
        // A non-null sharerId becomes the Unicorn user id; otherwise the install id is used, and
        // that id is also sent as the deviceId item.
        if (sharerId != null) {
            userInfo.userId = sharerId
        } else {
            userInfo.userId = OsUtils.getInstallId(AppUtils.getApplicationContext())
        }
        // Each ++index increments before the put, so with lastIndex 4 the ten device items are
        // numbered 5 to 14, and with lastIndex 0 they are numbered 1 to 10.
        var index = lastIndex
        // AppConfig 的 dealer os 版本号
        kvArray.put(jsonIndexedItem(++index, "versionCode", "版本号", AppConfig.versionCode))
        // AppConfig 的 dealer os 版本名
        kvArray.put(jsonIndexedItem(++index, "versionName", "版本名称", AppConfig.versionName))
        // AppConfig 的 dealer os 构建号
        kvArray.put(jsonIndexedItem(++index, "buildNumber", "构建号", AppConfig.platformId))

        // android
        // 手机制造商
        kvArray.put(jsonIndexedItem(++index, "manufacturer", "手机制造商", Build.MANUFACTURER))
        // 手机型号
        kvArray.put(jsonIndexedItem(++index, "model", "手机型号 ", Build.MODEL))
        // 渠道
        kvArray.put(jsonIndexedItem(++index, "flavor", "渠道 ", AppConfig.channel))
        // Rom版本
        kvArray.put(jsonIndexedItem(++index, "incremental", "Rom版本 ", Build.VERSION.INCREMENTAL))
        // sdk 版本
        kvArray.put(jsonIndexedItem(++index, "sdk version", "sdk 版本", Build.VERSION.SDK_INT))
        // 设备id
        kvArray.put(jsonIndexedItem(++index, "deviceId", "设备id", OsUtils.getInstallId(AppUtils.getApplicationContext())))
        // 当前时间
        kvArray.put(jsonIndexedItem(++index, "setInfoTimeMillis", "发送时间", SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(Date())))

        userInfo.data = kvArray.toString()
        LogManager.info(TAG, "setUserInfoInternal " + kvArray.toString() + " , share id = " + sharerId)
        val result = Unicorn.setUserInfo(userInfo, UserInfoCallback())
        LogManager.info(TAG, "setUserInfo param result = $result ， retryCount = $retryCount")
        // Retries depend only on the value setUserInfo returns. Starting from 3, attempts run with
        // counts 3, 2, 1 and 0, so there are at most four calls. Every failure except the last is
        // followed by logout and a 3000 ms delay on MainHandler.
        if (!result && retryCount > 0) {
            logout()
            MainHandler.postDelayed(RetryUserInfoTask(copyJson, lastIndex, sharerId, retryCount),
                    3000L)
        }
    }

    /**
     * Carries the snapshot, start index and sharer id to the delayed retry and passes count minus
     * one, which is what ends the chain.
     */
    private class RetryUserInfoTask(
            private val kvArray: JSONArray,
            private val lastIndex: Int,
            private val sharerId: String?,
            private val count: Int
    ) : Runnable {

        override fun run() {
            sendUserInfo(kvArray, lastIndex, sharerId, count - 1)
        }
    }

    /**
     * Only logs the asynchronous outcome. These callbacks never trigger a retry, which rests on
     * the return value checked in sendUserInfo.
     */
    private class UserInfoCallback : RequestCallback<Void?> {

        override fun onSuccess(param: Void?) {
            LogManager.info(TAG, "setUserInfo Success")
        }

        override fun onFailed(code: Int) {
            LogManager.info(TAG, "setUserInfo Failed: $code")
        }

        override fun onException(exception: Throwable) {
            LogManager.warnWithStack(TAG, exception)
        }
    }

    /**
     * Builds an item with only key and value, used for the name, phone and email entries, which
     * carry no index or label.
     */
    private fun jsonKeyValue(key: String, value: Any?): JSONObject {
        val obj = JSONObject()
        obj.put("key", key)
        obj.put("value", value)
        return obj
    }

    /**
     * Builds an item whose index gives its position number in the sequence that lastIndex
     * continues.
     */
    private fun jsonIndexedItem(index: Int, key: String, label: String, value: Any?): JSONObject {
        val obj = JSONObject()
        obj.put("index", index)
        obj.put("key", key)
        obj.put("label", label)
        obj.put("value", value)
        return obj
    }

    /**
     * 登出用户
     */
    fun logout() {
        Unicorn.logout()
    }
}
