package com.netease.mail.dealer.appconfig

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import com.netease.mail.dealer.R
import com.netease.mail.dealer.activity.ActivityNavigator
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.UIUtil
import com.netease.mail.dealer.net.ConvertLinkApi
import com.netease.mail.dealer.net.RetrofitProvider
import com.netease.mail.dealer.net.RetrofitType
import com.netease.mail.dealer.pojo.ConvertCheckRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Asks the server whether the copied text should be converted into a shop link, and offers to open
 * the shop when it should.
 */
object ConvertLinkChecker {
    private const val TAG = "ConvertLinkChecker"

    private val api: ConvertLinkApi by lazy {
        RetrofitProvider.getRetrofit(RetrofitType.APP_PRIVATE).create(ConvertLinkApi::class.java)
    }

    fun checkClipboard(activity: Activity) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)?.coerceToText(activity)?.toString()
        if (text.isNullOrEmpty()) {
            return
        }
        // Stored by SyncManager only when the server sends a limit; 0 means no limit.
        val maxBytes = PreferenceStoreManager.getStore().getWithDefault("CONVERT_LINK_MAX_BYTES", 0L)
        if (maxBytes > 0 && text.toByteArray(Charsets.UTF_8).size > maxBytes) {
            return
        }
        api.checkConvertText(ConvertCheckRequest(text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccess && it.data == true) {
                        UIUtil.showTwoButtonDialog(activity, null, activity.getString(R.string.convert_link_tip),
                                activity.getString(R.string.convert_link_go), {
                            ActivityNavigator.openUrl(activity, UrlConfig.getShopUrl())
                            it.dismiss()
                        }, activity.getString(R.string.convert_link_cancel), {
                        })
                    }
                }, {
                    LogManager.warnWithStack(TAG, it)
                })
    }
}
