/*
 * Hosts the app's main web view behind a launch-ad splash and routes incoming links and push
 * clicks into it. onCreate loads an allowed deep-link URL, starts config sync, push and a
 * connectivity receiver, and runs showAdRunnable. Every ad callback ends in skipAdRunnable, which
 * hides the splash and handles a push payload from the launch intent unless the ad was clicked.
 * After an ad click, adClicked defers that payload to onResume, so it is handled once the user
 * returns from the ad page. onNewIntent sends later intents down the same loading paths.
 */
package com.netease.mail.dealer.activity

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSON
import com.google.firebase.analytics.FirebaseAnalytics
import com.netease.mail.dealer.ad.LaunchAdCallback
import com.netease.mail.dealer.ad.LaunchAdFactory
import com.netease.mail.dealer.ad.bean.LaunchAdBean
import com.netease.mail.dealer.appconfig.ConvertLinkChecker
import com.netease.mail.dealer.appconfig.PushHelper
import com.netease.mail.dealer.appconfig.SyncManager
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.net.RetrofitProvider
import com.netease.mail.dealer.net.RetrofitType
import com.netease.mail.dealer.notification.NotificationHelper
import com.netease.mail.dealer.push.PushManager
import com.netease.mail.dealer.receiver.SyncReceiver
import com.netease.mail.dealer.service.DealerPushHandlerService
import com.netease.mail.dealer.unicorn.UnicornManager
import com.netease.mail.dealer.widget.LaunchAdView
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig

class MainActivity : BaseWebviewActivity(), LaunchAdCallback {

    private val logTag = "MainActivity"

    /**
     * Set by onAdClicked. While it is set, skipAdRunnable leaves push handling to onResume, which
     * clears the flag after handling a push-click payload.
     */
    private var adClicked = false

    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private val connectivityReceiver = SyncReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            val uri = intent.data
            if (uri != null) {
                val url = uri.getQueryParameter("url")
                if (url != null && isAppPage(url)) {
                    hostView.loadUrl(url)
                }
            }
        }

        FirebaseAnalytics.getInstance(this)

        SyncManager.fetchAppConfig()
        showAdRunnable.run()

        PushManager.getInstance().initPush(applicationContext, DealerPushHandlerService::class.java)
        PushHelper.refreshBadge()
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    // A link from another app or page loads only the app's own web pages.
    private fun isAppPage(url: String): Boolean {
        val uri = Uri.parse(url)
        // The scheme test accepts http and https in any letter case. A null whitelist, or a host
        // missing from it, yields false.
        return uri.scheme?.lowercase()?.startsWith("http") == true && WxEnvironmentConfig.hostWhiteList?.contains(uri.host) == true
    }

    private fun isPushClickIntent(intent: Intent): Boolean {
        return intent.action == DealerUtil.getPushClickAction()
    }

    override val entryUrl: String get() {
        // When stored cookies exist the mall URL is used; otherwise a fixed path is expanded by
        // DealerUtil.toFullUrl. In both cases "?t=" and the current milliseconds are appended.
        return (if (CookieSync.hasCookies()) AppConfig.getMallUrl() else DealerUtil.toFullUrl("app.example/x/sharer/goRegister")) + "?t=" + System.currentTimeMillis()
    }

    private var showAdRunnable: Runnable = object : Runnable {
        override fun run() {
            splashLayout.visibility = View.VISIBLE
            val launchAdView = LaunchAdView(this@MainActivity)
            splashLayout.addView(launchAdView)

            // The stored wait is in seconds and defaults to 3. A stored 5, for example, gives
            // LaunchAdFactory 5000 ms to load the ad.
            val maxWait = PreferenceStoreManager.getStore().get(SyncManager.adWaitKey, 3) * 1000
            LaunchAdFactory(launchAdView.getAdContainer(),
                    RetrofitProvider.getRetrofit(RetrofitType.APP_PRIVATE),
                    this@MainActivity,
                    maxWait).loadAd()
        }
    }

    private var skipAdRunnable: Runnable = object : Runnable {
        override fun run() {
            splashLayout.visibility = View.GONE
            if (!adClicked) {
                if (isPushClickIntent(intent)) {
                    // launched by push
                    handlePushPayload(getIntent().getStringExtra("dealer_payload"))
                }
            }
            // The clipboard check runs on every skip, whether or not the ad was clicked, after the
            // splash is hidden.
            ConvertLinkChecker.checkClipboard(this@MainActivity)
        }

    }

    override fun onResume() {
        super.onResume()
        if (adClicked) {
            if (isPushClickIntent(intent)) {
                handlePushPayload(getIntent().getStringExtra("dealer_payload"))
                adClicked = false
            }
        }
    }

    private fun handlePushPayload(payload: String?) {
        payload?.let { payloadInString ->
            PushHelper.fetchPayload(payloadInString) { payload ->
                if (isFinishing) return@fetchPayload
                if (isDestroyed) {
                    finish()
                    return@fetchPayload
                }
                // Only payloads with dataEnum 1 carry a page. activityEnum 1 loads it in this web
                // view and 2 opens it in BrowserActivity. Any other value loads nothing but still
                // clears all notifications.
                if (payload.dataEnum != 1) return@fetchPayload
                val data = payload.data
                if (!TextUtils.isEmpty(data)) {
                    val url = DealerUtil.toFullUrl(data)
                    if (payload.activityEnum == 1) {
                        hostView.loadUrl(url)
                    } else if (payload.activityEnum == 2) {
                        ActivityNavigator.openUrl(this, url, true)
                    }
                    NotificationHelper.cancelAll()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        LogManager.info(logTag, "onNewIntent " + intent?.action)
        // The checks run in order, so a tuishou-scheme link takes precedence over any extras or
        // action on the same intent. Its url is loaded only if it passes isAppPage.
        if ("tuishou" == intent?.data?.scheme) {
            val url = intent.data?.getQueryParameter("url") ?: return

            if (isAppPage(url)) hostView.loadUrl(url)
        } else if (intent?.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN") == true) {
            UnicornManager.openServiceChat(this)
            // Replacing the stored intent removes its push-click action, so onResume and
            // skipAdRunnable no longer find a payload from the earlier launch intent.
            this.setIntent(Intent())
        } else if (intent?.action == DealerUtil.getLoadUrlAction()) {
            val url = intent.getStringExtra(DealerUtil.getEntryUrlKey())
            if (!TextUtils.isEmpty(url)) {
                hostView.loadUrl(url!!)
            }
            intent.action = ""
        } else if (isPushClickIntent(intent ?: Intent())) {
            handlePushPayload(intent?.getStringExtra("dealer_payload") ?: "")
        } else {
            LogManager.info("DealerPushHandlerService", intent.toString())
            super.onNewIntent(intent)

        }
    }

    override fun onAdClicked(launchAd: LaunchAdBean) {
        LogManager.info(LaunchAdFactory.TAG, "onClickAd: " + JSON.toJSONString(launchAd))
        adClicked = true
        skipAdRunnable.run()
        // The splash is already hidden before the ad page opens; redirectUrl is asserted non-null
        // here.
        ActivityNavigator.openUrl(this, launchAd.redirectUrl!!, launchAd.isOpenInApp)
    }

    override fun onAdFinished(timedOut: Boolean) {
        // A timed-out load hides the splash at once; otherwise the splash stays for 1500 ms.
        handler.postDelayed(skipAdRunnable, if (timedOut) 0 else 1500)
        LogManager.info(LaunchAdFactory.TAG, "no ad")
    }

    override fun onAdShow(launchAd: LaunchAdBean) {
        skipAdRunnable.run()
        LogManager.info(LaunchAdFactory.TAG, "onAddShow: " + JSON.toJSONString(launchAd))
    }

    override fun onAdSkip(launchAd: LaunchAdBean) {
        skipAdRunnable.run()
        LogManager.info(LaunchAdFactory.TAG, "onClickSkip: " + JSON.toJSONString(launchAd))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(connectivityReceiver)
    }
}
