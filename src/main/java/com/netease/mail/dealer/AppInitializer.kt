/*
 * Performs one-time app startup. It first sets up AppUtils, then resolves the current process name
 * from its pid and continues only when that name equals the package name, so secondary processes
 * get nothing more. In the main process it installs logging, registers three activity lifecycle
 * callbacks and logs build and device details. It then wires statistics, cookie sync, the crash
 * handler, the Wx environment, Stetho and Unicorn, and finally logs the launch event and runs
 * Detective. The order matters because later steps log through LogManager and report through
 * StatisticsHolder.statistics, and both are set up earlier in the same call.
 */
package com.netease.mail.dealer

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.widget.Toast
import com.facebook.stetho.Stetho
import com.netease.mail.dealer.appconfig.Detective
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.fundamental.log.FileLogger
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.log.Logger
import com.netease.mail.dealer.fundamental.log.LogcatLogger
import com.netease.mail.dealer.fundamental.statistics.StatisticsHolder
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.CrashHandler
import com.netease.mail.dealer.fundamental.util.OsUtils
import com.netease.mail.dealer.lifecycle.ReloadOnResumeCallback
import com.netease.mail.dealer.lifecycle.ResumeCallback
import com.netease.mail.dealer.lifecycle.SessionRefreshCallback
import com.netease.mail.dealer.statistics.EventNames
import com.netease.mail.dealer.statistics.StatisticsReporter
import com.netease.mail.dealer.unicorn.UnicornConfig
import com.netease.mail.dealer.unicorn.UnicornManager
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig

object AppInitializer {

    private const val TAG = "DealerApplication"

    /**
     * Runs the app-wide setup, only in the main process.
     */
    fun initialize(application: Context) {
        // Runs before the process check, so AppUtils is set up in every process of the app, not
        // only the main one.
        AppUtils.init(application)
        val processName = getProcessName(application, Process.myPid())
        val packageName = application.packageName
        // An empty name skips all setup; getProcessName returns one when the process list is null
        // or has no entry for this pid. The package name comparison ignores case.
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName, true)) {
            // Must come first, because every later LogManager call in this method needs the
            // loggers installed here.
            initLogger()

            (application as? Application)?.registerActivityLifecycleCallbacks(ResumeCallback())
            (application as? Application)?.registerActivityLifecycleCallbacks(ReloadOnResumeCallback())
            (application as? Application)?.registerActivityLifecycleCallbacks(SessionRefreshCallback())

            LogManager.info(
                TAG, "onCreate, buildNumber = " + AppConfig.platformId +
                ", versionCode = " + AppConfig.versionCode +
                ", flavor = " + AppConfig.channel +
                ", debug = " + (AppConfig.isDebug == true) +
                ", versionName = " + AppConfig.versionName +
                ", deviceId = " + OsUtils.getInstallId(application) +
                ", manufacturer = " + Build.MANUFACTURER +
                ", sdk int = " + Build.VERSION.SDK_INT +
                ", model = " + Build.MODEL +
                ", incremental = " + Build.VERSION.INCREMENTAL +
                ", qiyu appkey = " + UnicornConfig.appKey
            )

            // isDebug is compared with true, so a null value counts as a release build and shows
            // no toast.
            if (AppConfig.isDebug == true) {
                Toast.makeText(
                    application,
                    "debug mode " + AppConfig.platformId + " " + AppConfig.versionCode + " " + AppConfig.channel,
                    Toast.LENGTH_LONG
                ).show()
            }

            // Assigned before the appLaunch event at the end of this method is logged through it.
            StatisticsHolder.statistics = StatisticsReporter()
            CookieSync.enable()

            initServices()

            initWxEnvironment(application)
            initStetho(application)
            initUnicorn()

            StatisticsHolder.statistics.logEvent(EventNames.appLaunch())

            Detective.runDetective()
        }
    }

    private fun initUnicorn() {
        UnicornManager.init()
    }

    private fun initStetho(context: Context) {
        // Stetho is set up only in debug builds; a false or null isDebug returns early.
        if (AppConfig.isDebug != true) {
            return
        }
        Stetho.initializeWithDefaults(context)
    }

    /**
     * Equals 2 * 1024 * 1024 = 2,097,152, the size passed to the FileLogger in initLogger.
     */
    private const val CACHE_SIZE = 2 * 1024 * 1024L

    /**
     * Copies app config values into WxEnvironmentConfig. The notification button in
     * BaseWebviewActivity later reads notificationUrl with a non-null assertion, so this must run
     * before that screen is used.
     */
    private fun initWxEnvironment(context: Context) {
        WxEnvironmentConfig.wxAppId = AppConfig.getWxAppId()
        WxEnvironmentConfig.pathWhiteList = AppConfig.getWhitelistPaths()
        WxEnvironmentConfig.hostWhiteList = AppConfig.getWhitelistHosts()
        WxEnvironmentConfig.userAgent = AppConfig.userAgent
        WxEnvironmentConfig.isDebug = AppConfig.isDebug == true
        WxEnvironmentConfig.notificationUrl = DealerUtil.toFullUrl("wx.shop.example/x/init?routeName=notifications")
        WxEnvironmentConfig.shareBitmap = (
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.wx_share_deafult
            )
        )
    }

    /**
     * The CrashHandler is given the crash log path, the DebugFlags and Build classes, and an empty
     * second list.
     */
    private fun initServices() {
        // install our uncaught exception handler
        CrashHandler(
            FileManager.getCrashLogPath(),
            listOf(DebugFlags::class.java, Build::class.java),
            emptyList()
        ).install()
    }

    /**
     * Builds a file logger at the app log path with CACHE_SIZE and a logcat logger, gives both
     * level I, and installs them together in LogManager.
     */
    private fun initLogger() {
        val fileLogger = FileLogger(FileManager.getAppLogPath(), CACHE_SIZE)
        val localLogger = LogcatLogger()

        fileLogger.setLevel(Logger.LogLevel.I)
        localLogger.setLevel(Logger.LogLevel.I)

        LogManager.init(fileLogger, localLogger)
    }

    /**
     * Scans the running processes for a matching pid and returns its name, or an empty string when
     * the list is null or nothing matches.
     */
    private fun getProcessName(context: Context, pid: Int): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = am.runningAppProcesses ?: return ""
        for (processInfo in runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName
            }
        }
        return ""
    }
}
