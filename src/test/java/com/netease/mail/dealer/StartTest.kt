/*
 * Checks what the Application sets up when Robolectric creates it from the manifest, and what its
 * crash handler does. The first test only reads state left by that start: the launch event on
 * TestServer, the app log, lifecycle callbacks, a preference and configuration copied from
 * AppConfig and UnicornConfig. The second test calls onCreate again under a recording default
 * handler, so the CrashHandler installed there has something to hand the exception on to.
 */
package com.netease.mail.dealer

import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.CrashHandler
import com.netease.mail.dealer.lifecycle.ReloadOnResumeCallback
import com.netease.mail.dealer.lifecycle.ResumeCallback
import com.netease.mail.dealer.lifecycle.SessionRefreshCallback
import com.netease.mail.dealer.unicorn.UnicornConfig
import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig
import com.qiyukf.unicorn.api.Unicorn
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** App start and the crash log. */
class StartTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun `the application from the manifest runs the app-wide setup`() {
        // The launch event goes to the statistics path main/a.js, and request waits for it.
        val launch = TestServer.request("main/a.js")
        assertTrue(launch.path, launch.path.contains("event_name=dealer_app_launch"))
        assertTrue(File(FileManager.getAppLogPath()).readText().contains("DealerApplication: onCreate"))
        // mActivityLifecycleCallbacks is Application's private list, read by reflection. Only
        // classes are compared, so extra or repeated callbacks still pass.
        val trackers = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks").map { it.javaClass }
        assertTrue(trackers.containsAll(listOf<Class<*>>(ResumeCallback::class.java, ReloadOnResumeCallback::class.java,
            SessionRefreshCallback::class.java)))
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        assertTrue(PreferenceStoreManager.getStore("sync_cookie").getBoolean("key_had_update_v1", false))
        assertEquals(AppConfig.getWxAppId(), WxEnvironmentConfig.wxAppId)
        assertEquals(AppConfig.getWhitelistPaths(), WxEnvironmentConfig.pathWhiteList)
        assertEquals(AppConfig.getWhitelistHosts(), WxEnvironmentConfig.hostWhiteList)
        assertEquals(AppConfig.userAgent, WxEnvironmentConfig.userAgent)
        assertNotNull(WxEnvironmentConfig.shareBitmap)
        assertEquals(UnicornConfig.appKey, Unicorn.appKey)
    }

    @Test
    fun `an uncaught exception is written to the crash log and handed on`() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // Set before onCreate, so the CrashHandler that onCreate installs finds this recorder as
        // the handler to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        try {
            app.onCreate()
            // join returns only after the dying thread has run its uncaught-exception handling, so
            // the crash log is complete when read.
            Thread({ throw IllegalStateException("boom") }, "worker").apply { start(); join() }
            val log = File(FileManager.getCrashLogPath()).readText()
            assertTrue(log, log.contains("in thread worker") && log.contains("IllegalStateException: boom") &&
                log.contains("DebugFlags.debug = ") && log.contains("Build.MODEL = "))
            assertEquals("boom", handedOn.single().message)
        } finally {
            // Restored even when an assertion fails, because the default handler is JVM-wide and
            // would otherwise carry into later tests.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
