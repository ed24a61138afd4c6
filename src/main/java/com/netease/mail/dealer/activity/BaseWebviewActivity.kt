/*
 * Base web screen that exposes native features to page JavaScript by registering named handlers on
 * the WebView's chrome client, then wires the notification, convert and share buttons. Share
 * requests from the page and from the share button both go through share(). When the chosen
 * destination is the clipboard, onShareDestination copies the text here instead of passing it on,
 * using a short URL when one is present or can be fetched. A title handler shared between the page
 * API and the share button lets the page set the button text, and every URL change clears the
 * native text.
 */
package com.netease.mail.dealer.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.netease.mail.dealer.bridge.AppInstallHandler
import com.netease.mail.dealer.bridge.AsyncJsonApi
import com.netease.mail.dealer.bridge.BadgeHandler
import com.netease.mail.dealer.bridge.CacheReadHandler
import com.netease.mail.dealer.bridge.CacheWriteHandler
import com.netease.mail.dealer.bridge.ClearCookieHandler
import com.netease.mail.dealer.bridge.DealerStatusHandler
import com.netease.mail.dealer.bridge.GetAppUpdateHandler
import com.netease.mail.dealer.bridge.GetDeviceIdHandler
import com.netease.mail.dealer.bridge.GetVersionHandler
import com.netease.mail.dealer.bridge.JsApiListHandler
import com.netease.mail.dealer.bridge.MobileLoginHandler
import com.netease.mail.dealer.bridge.NetworkStateHandler
import com.netease.mail.dealer.bridge.NotificationSettingsHandler
import com.netease.mail.dealer.bridge.PickImageHandler
import com.netease.mail.dealer.bridge.PingHandler
import com.netease.mail.dealer.bridge.SaveImageApi
import com.netease.mail.dealer.bridge.SettingHandler
import com.netease.mail.dealer.bridge.ShareContainerApi
import com.netease.mail.dealer.bridge.ShareHandler
import com.netease.mail.dealer.bridge.ShareImagesHandler
import com.netease.mail.dealer.bridge.ShareLinkHandler
import com.netease.mail.dealer.bridge.ShareToWeixinApi
import com.netease.mail.dealer.bridge.ShowToastHandler
import com.netease.mail.dealer.bridge.TitleChangeHandler
import com.netease.mail.dealer.bridge.WeixinInstalledHandler
import com.netease.mail.dealer.bridge.WeixinLoginHandler
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.config.ToggleClickListener
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.statistics.shareClick
import com.netease.mail.dealer.fundamental.statistics.StatisticsHolder
import com.netease.mail.dealer.fundamental.util.UIUtil
import com.netease.mail.dealer.net.ApiRegistry
import com.netease.mail.dealer.wxenvironment.WXBrowserActivity
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig
import com.netease.mail.dealer.wxenvironment.callback.ShareTargetCallback
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Acts as its own click listener; onClick below logs a share click and opens the share flow.
 */
open class BaseWebviewActivity : WXBrowserActivity(), View.OnClickListener {
    private val logTag = "MainActivity"

    /**
     * Forwards the text and flag from the page's enableRightButton call to the share button
     * helper. The same instance is registered under that API name in onCreate.
     */
    private val titleChangeHandler =
            TitleChangeHandler { s, b -> shareButtonToggle.setWebText(s, b) }

    // A new helper is built on every access
    private val shareButtonToggle: ToggleClickListener
        get() {
            // Each instance wraps the same shareButton, this activity and titleChangeHandler, so
            // setWebText and setNativeText each run on a fresh instance.
            return ToggleClickListener(shareButton, this,
                    titleChangeHandler)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is registered when wxChromeClient is null, and the page then has none of these
        // APIs. Both showShareMenu and showCustomShareMenu route to this activity's share().
        hostView.wxChromeClient?.let {
            it.registerApi("loginWX", WeixinLoginHandler())
                    .registerApi("login", MobileLoginHandler())
                    .registerApi("clearCookie", ClearCookieHandler())
                    .registerApi("logout", ClearCookieHandler())
                    .registerApi("isWeixinInstalled", WeixinInstalledHandler())
                    .registerApi("goAppMessage", ShareLinkHandler(ShareDestination.CONVERSATION))
                    .registerApi("goProgram", ShareLinkHandler(ShareDestination.PROGRAM))
                    .registerApi("goTimeline", ShareLinkHandler(ShareDestination.CIRCLE))
                    .registerApi("logout", ClearCookieHandler())
                    .registerApi("clearCookie", ClearCookieHandler())
                    .registerApi("getDeviceId", GetDeviceIdHandler())
                    .registerApi("getIDCardImage", PickImageHandler())
                    .registerApi("showShareMenu", ShareContainerApi { message, callback ->
                        this@BaseWebviewActivity.share(message, callback)
                    })
                    .registerApi("copyToClipboard", ShowToastHandler())
                    .registerApi("checkJsApi", JsApiListHandler())
                    .registerApi("getNetStatus", NetworkStateHandler())
                    .registerApi("enableRightButton", titleChangeHandler)
                    .registerApi("showCustomShareMenu",
                            ShareHandler { message, callback ->
                                this@BaseWebviewActivity.share(message, callback)
                            })
                    .registerApi("showQiYu", SettingHandler())
                    .registerApi("getAppUpdate", GetAppUpdateHandler())
                    .registerApi("installApp", AppInstallHandler())
                    .registerApi("getAppInfo", GetVersionHandler())
                    .registerApi("shareWXImages", ShareImagesHandler())
                    .registerApi("uploadSingleImage", SaveImageApi())
                    .registerApi("notificationStatus", DealerStatusHandler())
                    .registerApi("goSystemSetting", NotificationSettingsHandler())
                    .registerApi("getValueForKey",CacheReadHandler())
                    .registerApi("setValueForKey",CacheWriteHandler())
                    .registerApi("updateBadge",AsyncJsonApi())
                    .registerApi("registerNotification",PingHandler())
                    .registerApi("showMessageRedDot",BadgeHandler())
                    .registerApi("shareTimeline",ShareToWeixinApi(ShareDestination.CIRCLE))
                    .registerApi("sendAppMessage",ShareToWeixinApi(ShareDestination.CONVERSATION))
        }

        // Clears the red dot before opening the notifications page. The non-null assertion relies
        // on AppInitializer having set notificationUrl and throws if it is still null.
        notificationButton.setOnClickListener { _ ->
            notificationButton.setShowRedDot(false)
            ActivityNavigator.openUrl(this, WxEnvironmentConfig.notificationUrl!!, true)
        }

        convertUrlButton.setOnClickListener { _ ->
            ActivityNavigator.openUrl(this, UrlConfig.getShopUrl());
        }
    }

    /**
     * Converts the share info first, handles the clipboard destination here and passes every other
     * destination to the base class unchanged.
     */
    override fun onShareDestination(destination: ShareDestination, info: ShareInfo, callback: ShareTargetCallback?) {
        val info = DealerUtil.convertShareInfo(info)
        if (destination === ShareDestination.CLIPBOARD) {
            // Copy the text with the short URL, or shorten the link first
            val content = if (info.copyContent == null) "" else info.copyContent
            val fail = ""
            // An existing short URL is copied at once, with no network call.
            if (!TextUtils.isEmpty(info.shortUrl)) {
                UIUtil.copyText(content + info.shortUrl)
                LogManager.info(logTag, "copy text info.shortUrl " + info.shortUrl)
            } else if (info.link != null) {
                // Otherwise the link is shortened on the io scheduler and the result is handled on
                // the main thread, where the clipboard copy runs. If shortUrl is empty and link is
                // null, nothing is copied.
                ApiRegistry.getUserStateApi().shortLink(info.link).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ jsonObject ->
                            LogManager.info(logTag, "shortLink result = " + jsonObject)
                            // A response whose result field is a non-empty string gets that value
                            // appended; a null response or an empty result falls back to the full
                            // link.
                            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.get("result").asString)) {
                                UIUtil.copyText(
                                    content + jsonObject.get(
                                        "result"
                                    ).asString
                                )
                            } else {
                                UIUtil.copyText(content + info.link)
                            }
                        }, { throwable ->
                            LogManager.warnWithStack(logTag, throwable)
                            // A failed request also falls back to the full link, so some text is
                            // still copied.
                            UIUtil.copyText(content + info.link)
                        })
            }
            // Runs right away, before any shortening request finishes, and always reports success
            // with the link, or with the fail value when there is no link.
            callback?.onTarget(destination, if (info.link != null) info.link else fail, "success")
            return
        }
        super.onShareDestination(destination, info, callback)
    }

    /**
     * Only forwards to the base class; BrowserActivity overrides it to load a new entry URL.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onClick(v: View) {
        // Counts the click in statistics before starting the share flow.
        StatisticsHolder.statistics.logEvent(shareClick)
        share()
    }

    override fun onUrlChanged(url: String) {
        // Clears the share button's native text before the base class handles the new URL.
        shareButtonToggle.setNativeText("")
        super.onUrlChanged(url)
    }
}
