/*
 * An abstract in-app browser screen that hosts a WXJavaWebView and reacts to its page callbacks by
 * updating the title, back, close, share and custom toolbar buttons, and by sending shares to
 * WeChat or the clipboard. onCreate loads the entry URL, registers broadcast receivers, a
 * ShareManager listener and two JavaScript bridge APIs. onUrlChanged then resets share data and
 * toolbar visibility on every navigation, using the config white lists. Sharing runs from share()
 * through a dialog to a stored ShareInfo, a page-side ShareController call, or a fallback built
 * from the page title and URL, and always ends in onShareDestination. Everything registered in
 * onCreate is removed again in onDestroy.
 */
package com.netease.mail.dealer.wxenvironment

import android.accounts.NetworkErrorException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.netease.mail.dealer.fundamental.download.DownloadServices
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.statistics.StatisticsHolder
import com.netease.mail.dealer.fundamental.statistics.wxCircleShareClick
import com.netease.mail.dealer.fundamental.statistics.wxConversationShareClick
import com.netease.mail.dealer.fundamental.statistics.wxCopyShareClick
import com.netease.mail.dealer.fundamental.statistics.wxProgramShareClick
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.FileUtils
import com.netease.mail.dealer.fundamental.util.ToastUtils
import com.netease.mail.dealer.fundamental.util.UIUtil
import com.netease.mail.dealer.fundamental.util.UpdateState
import com.netease.mail.dealer.wxenvironment.callback.ShareTargetCallback
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareDestination.CIRCLE
import com.netease.mail.dealer.wxenvironment.model.ShareDestination.CLIPBOARD
import com.netease.mail.dealer.wxenvironment.model.ShareDestination.CONVERSATION
import com.netease.mail.dealer.wxenvironment.model.ShareDestination.PROGRAM
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import com.netease.mail.dealer.wxenvironment.receiver.NetworkChangeReceiver
import com.netease.mail.dealer.wxenvironment.share.ShareListener
import com.netease.mail.dealer.wxenvironment.share.ShareManager
import com.netease.mail.dealer.wxenvironment.handlers.VisibilityHandler
import com.netease.mail.dealer.wxenvironment.widget.MarkedImageView
import com.tencent.mm.opensdk.modelbase.BaseResp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URI
import java.net.URL

/**
 * Subclasses supply the concrete screen and may override entryUrl, share and onShareDestination.
 */
abstract class WXBrowserActivity : AppCompatActivity(), WebViewListener, ShareListener {

    /**
     * Filled in onCreate from WeChatShareClient.getInstance(); while it is null, every share
     * except clipboard does nothing.
     */
    private var shareClient: WeChatShareClient? = null

    /**
     * These view getters call findViewById on each access, so they only work after setContentView
     * in onCreate.
     */
    val hostView: WXJavaWebView
        get() = findViewById(R.id.host)

    val backButton: View
        get() = findViewById(R.id.browserBack)

    val shareButton: TextView
        get() = findViewById(R.id.browserShare)

    val splashLayout: ViewGroup
        get() = findViewById(R.id.splashLoading)

    val notificationButton: MarkedImageView
        get() = findViewById(R.id.notificationBtn)

    val convertUrlButton: View
        get() = findViewById(R.id.convertUrl)

    /**
     * Returns an empty string when the launching intent has no INTENT_ENTRY_URL extra.
     */
    open val entryUrl: String
        get() = intent.getStringExtra("INTENT_ENTRY_URL") ?: ""

    /**
     * Time in milliseconds of the last back press that showed the exit tip on the main tab, read
     * by handleBack.
     */
    private var lastBackPressTime = 0L

    private val TAG = "WXBrowserActivity"

    /**
     * Read from the intent in onCreate and defaulting to true. It selects the close button, the
     * back-exit rule and the hand-off in onUrlChanged.
     */
    private var isMainTab = true

    private val networkReceiver = NetworkChangeReceiver()

    /**
     * Handles local ACTION_BADGE_CHANGED broadcasts. The red dot changes only when its extra is
     * present, and the count only when BADGE_NUMBER is at least 0, because -1 marks it as absent.
     * For example, a broadcast carrying only BADGE_NUMBER=3 sets the count to 3 and leaves the dot
     * as it was.
     */
    private val badgeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.hasExtra("SHOW_RED_DOT")) {
                    val showRedDot = it.getBooleanExtra("SHOW_RED_DOT", false)
                    notificationButton.setShowRedDot(showRedDot)
                }

                val badge = it.getIntExtra("BADGE_NUMBER", -1)
                if (badge >= 0) {
                    notificationButton.setMessageNumber(badge)
                }
            }
        }
    }

    /**
     * Created while the activity is constructed, so its runnables run on that thread's looper. The
     * bridge handlers post their view changes through it.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxbrowser)
        hostView.setListener(this)
        ShareManager.getInstance(this).addListener(this)

        // The mode is passed to the view before loadUrl, so it is already set when the first page
        // loads.
        isMainTab = intent.getBooleanExtra("INTENT_IS_MAIN_TAB", true)
        hostView.setIsMainTab(isMainTab)
        hostView.loadUrl(entryUrl)

        if (WxEnvironmentConfig.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true)
            val debugPanel = findViewById<LinearLayout>(R.id.debug_area)
            debugPanel.visibility = View.GONE
            findViewById<Button>(R.id.debug_go).setOnClickListener { }
        }

        shareClient = WeChatShareClient.getInstance()

        backButton.setOnClickListener { handleBack() }

        setupLongClickListener()

        // The connectivity receiver is registered on the activity context and the badge receiver
        // only locally; onDestroy removes both.
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, IntentFilter("ACTION_BADGE_CHANGED"))

        // If the chrome client is null, neither bridge API is registered, and the share and back
        // buttons follow only onUrlChanged.
        val chromeClient = hostView.wxChromeClient
        chromeClient?.registerApi("enableShareButton", VisibilityHandler {
            handler.post { shareButton.visibility = if (it) View.VISIBLE else View.GONE }
        })

        chromeClient?.registerApi("enableBackButton", VisibilityHandler {
            handler.post { backButton.visibility = if (it) View.VISIBLE else View.GONE }
        })

        if (!isMainTab) {
            findViewById<TextView>(R.id.browserClose).setOnClickListener { finish() }
            findViewById<TextView>(R.id.browserClose).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.browserClose).visibility = View.GONE
        }
    }

    /**
     * The default map is built from the ShareManager's current info. When PROGRAM has no info, the
     * third pair repeats the CIRCLE entry, so the map holds three keys: CONVERSATION, CIRCLE and
     * CLIPBOARD. The dialog then offers no PROGRAM option. Values may be null, which sends that
     * destination to the fallback path below.
     */
    open fun share(
            types: Map<ShareDestination, ShareInfo?> = mapOf(
                    CONVERSATION to ShareManager.getInstance(this).getShareInfo(CONVERSATION),
                    CIRCLE to ShareManager.getInstance(this).getShareInfo(CIRCLE),
                    if (ShareManager.getInstance(this).getShareInfo(PROGRAM) != null)
                        PROGRAM to ShareManager.getInstance(this).getShareInfo(PROGRAM)
                    else CIRCLE to ShareManager.getInstance(this).getShareInfo(CIRCLE),
                    CLIPBOARD to ShareManager.getInstance(this).getShareInfo(CLIPBOARD)
            ),
            callback: ShareTargetCallback? = null
    ) {
        // The dialog offers exactly types.keys and calls back with the chosen destination.
        WxShareDialog.showShareDialog(this, {
            when(it) {
                // The click is logged before any share is attempted, whatever the result.
                CIRCLE -> StatisticsHolder.statistics.logEvent(wxCircleShareClick)
                CONVERSATION -> StatisticsHolder.statistics.logEvent(wxConversationShareClick)
                PROGRAM -> StatisticsHolder.statistics.logEvent(wxProgramShareClick)
                CLIPBOARD -> StatisticsHolder.statistics.logEvent(wxCopyShareClick)
                else -> null
            }

            // A null entry falls back per destination. PROGRAM falls back to the page's appMessage
            // share and is then delivered as CONVERSATION. The callback is not passed on these
            // fallback calls.
            val shareInfo = types[it]
            if (shareInfo != null) {
                onShareDestination(it, shareInfo, callback)
            } else {
                when (it) {
                    CIRCLE -> doShare("timeline", CIRCLE)

                    CONVERSATION, PROGRAM -> doShare("appMessage", CONVERSATION)

                    CLIPBOARD -> {
                        val title = hostView.title
                        val link = hostView.url
                        onShareDestination(CLIPBOARD, ShareInfo(title, null, link, null))
                    }
                }
            }
        }, types.keys)
    }

    /**
     * Asks the page's ShareController to share with the given method. evaluateJavascript hands
     * back the JSON text of the return value, so a page without a handler yields "null", and one
     * that declines yields "false". In both cases a ShareInfo is built from the current title and
     * URL. Any other result means the page handled the share itself.
     */
    private fun doShare(
            method: String,
            destination: ShareDestination,
            callback: ShareTargetCallback? = null
    ) {
        hostView.evaluateJavascript("ShareController.share('$method')") {
            LogManager.info(TAG, "$method result = $it")
            if (it == null || it.equals("null", true) || it.equals("false", true)) {
                // 未提供JS分享，使用缺省策略
                val title = hostView.title
                val link = hostView.url
                onShareDestination(destination, ShareInfo(title, null, link, null), callback)
            }
        }
    }

    open fun onShareDestination(destination: ShareDestination,
                                info: ShareInfo,
                                callback: ShareTargetCallback? = null
    ) {
        // Clipboard is handled synchronously. A null link copies an empty string and still reports
        // "success".
        if (destination == CLIPBOARD) {
            // 剪贴板处理
            UIUtil.copyText(info.link ?: "")
            callback?.onTarget(destination, info.link ?: "", "success")
            return
        }

        // Any errCode other than ERR_OK is reported as "cancel". When shareClient is null nothing
        // is shared and the callback is not called.
        shareClient?.share(destination, info) {
            callback?.onTarget(destination, null, if (it.errCode == BaseResp.ErrCode.ERR_OK) "success"
                else "cancel")
        }
    }

    private fun setupLongClickListener() {
        // A long press on an image or an image link opens the save dialog and consumes the event.
        // Any other target returns false, so the WebView keeps its default handling.
        hostView.setOnLongClickListener {
            if (it is WebView) {
                val r = it.hitTestResult
                if (r != null) {
                    val type = r.type
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        savePicture(r.extra)
                        return@setOnLongClickListener true
                    }
                }
            }
            false
        }
    }

    private fun savePicture(url: String?) {
        // A null or empty URL shows the failure toast at once, without any dialog.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(AppUtils.getString(R.string.wx_save_pic_failed))
            return
        }

        WxShareDialog.showSavePicDialog(this) {
            // The URL is non-empty here because of the check above; the download starts only from
            // the save dialog's callback.
            DownloadServices.service
                    .download(url!!)
                    .map { response ->
                        if (!response.isSuccessful) {
                            // Throwing inside map sends a non-2xx response to the error handler
                            // below, which shows the failure toast.
                            throw NetworkErrorException("unexpected code ${response.code()}")
                        }

                        val picDir = FileUtils.ensureDirectory(Environment.getExternalStorageDirectory().absolutePath + "/DealerSavedPic")
                        // createTempFile adds a random part to save_…png, so repeated saves of the
                        // same image get separate files.
                        val picFile = File.createTempFile("save_", ".png", File(picDir))
                        FileUtils.writeStream(picFile.absolutePath, response.body()?.byteStream())

                        picFile
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { picture ->
                                AppUtils.scanMediaFile(picture)
                                ToastUtils.showToast(AppUtils.getString(R.string.wx_save_pic_success))
                            },
                            { error ->
                                LogManager.warnWithStack(TAG, error)
                                ToastUtils.showToast(AppUtils.getString(R.string.wx_save_pic_failed))
                            }
                    )
        }
    }


    /**
     * The checks run in order. Nothing happens during an update. Web history goes back only while
     * the back button is visible. A secondary browser closes. The main tab needs two presses
     * within 2000 ms: a press at t=0 shows the tip, and one at t=1500 exits, but one at t=2500
     * shows the tip again and restarts the timer.
     */
    private fun handleBack() {
        if (UpdateState.isUpdating) return

        if (backButton.visibility == View.VISIBLE && hostView.canGoBack()) {
            hostView.goBack()
            return
        }

        if (!isMainTab) {
            finish()
            return
        }

        val interval = System.currentTimeMillis() - lastBackPressTime
        if (interval < 2000) {
            finish()
            UIUtil.cancelToast()
        } else {
            UIUtil.showToast(getString(R.string.wx_normal_exit_tip))
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    /**
     * The hardware back key takes the same path as the toolbar back button.
     */
    override fun onBackPressed() {
        handleBack()
    }

    override fun onCleared() {

    }

    override fun onTitleChanged(title: String) {
        findViewById<TextView>(R.id.browserTitle).text = title
    }

    override fun onPageStarted(url: String) {

    }

    override fun onPageFinished(url: String) {
    }

    override fun onUrlChanged(url: String) {
        // Share info is cleared on every URL change, so the default map in share() never carries
        // data from the previous page.
        ShareManager.getInstance(this).clearAll()

        val isOffline = url.startsWith(OfflinePage.getOfflineUrl())
        val uri = url.toUri()
        if (isMainTabUrl(uri)) {
            // A main-tab URL opened in a secondary browser is handed to the load-url action with
            // CLEAR_TOP, and this screen finishes. The early return skips the toolbar updates.
            if (!isMainTab) {
                // 主Tab跳转页面
                Intent().apply {
                    action = "${packageName}.action.loadurl"
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("INTENT_ENTRY_URL", url)
                }.also {
                    startActivity(it)
                    finish()
                }
                return
            }

            // 首页不显示返回按钮
            backButton.visibility = View.GONE
        } else {
            backButton.visibility = View.VISIBLE
        }

        shareButton.text = getString(R.string.wx_browser_title_share)
        // Share is hidden for offline pages and for hosts in hostWhiteList.
        shareButton.visibility = if (isOffline || isShareHidden(uri)) View.GONE else View.VISIBLE

        // 域名在指定范围内，显示自定义按钮
        if (isTargetUri(uri)) {
            notificationButton.visibility = View.VISIBLE
            convertUrlButton.visibility = View.VISIBLE
            backButton.visibility = View.GONE
        } else {
            notificationButton.visibility = View.GONE
            convertUrlButton.visibility = View.GONE
        }
    }

    private fun isTargetUri(uri: URI): Boolean {
        return WxEnvironmentConfig.isMallUri(uri)
    }

    /**
     * Strips the offline prefix so that host and path checks see the real address. If URI.create
     * rejects the string, it is rebuilt from the parsed URL components. The multi-argument URI
     * constructor quotes illegal characters. A MalformedURLException from URL still propagates.
     */
    private fun String.toUri(): URI {
        var url = this
        if (url.startsWith(OfflinePage.getOfflineUrl())) {
            url = url.substring(OfflinePage.getOfflineUrl().length)
        }
        return try {
            URI.create(url)
        } catch (e: Exception) {
            // url内部存在非法字符 (Illegal Character)
            val realUrl = URL(url)
            URI(realUrl.protocol, realUrl.host, realUrl.path, realUrl.query,  "")
        }
    }

    override fun onDestroy() {
        unregisterReceiver(networkReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver)
        ShareManager.getInstance(this).release(this)

        super.onDestroy()
    }

    override fun onShared(destination: ShareDestination, shareInfo: ShareInfo) {

    }

    /**
     * Joins the host and the path without a trailing slash; for example, host "a.com" with path
     * "/home/" gives "a.com/home". A null white list yields false.
     */
    private fun isMainTabUrl(uri: URI): Boolean {
        val host = uri.host
        val path = uri.path?.removeSuffix("/")
        val url = "$host$path"
        return WxEnvironmentConfig.pathWhiteList?.contains(url) == true
    }

    private fun isShareHidden(uri: URI): Boolean {
        // A null host white list means share is never hidden by host.
        return WxEnvironmentConfig.hostWhiteList?.contains(uri.host) == true
    }

    /**
     * Keyed by request code. Registering a code again replaces its callback, and entries stay in
     * the map after they are invoked.
     */
    private val activityCallbacks: MutableMap<Int, (Intent?) -> Unit> = HashMap()

    fun startActivityForResultWithCallback(requestCode: Int, intent: Intent, callback: (Intent?) -> Unit) {
        activityCallbacks[requestCode] = callback
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callback receives the data whatever the resultCode, including a cancelled result.
        activityCallbacks[requestCode]?.invoke(data)
    }

    override fun finish() {
        // Every exit path reports RESULT_OK, including double-back exit, the close button and the
        // main-tab hand-off.
        setResult(RESULT_OK)
        super.finish()
    }

    companion object

}
