/*
 * Drives the app's update bridge calls on a real MainActivity. store writes an AppUpdate where the
 * app reads it, and apk gives the file named after an md5 in the update folder. getAppUpdate calls
 * the bridge and returns the script sent back to the page. Each test starts with no stored update,
 * last check time or offered id, and with the screens MainActivity started at setup drained, so
 * nextStartedActivity shows only what installApp opens. NONE is the reply when nothing is offered.
 */
package com.netease.mail.dealer

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.netease.mail.dealer.PageScript.invoke
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.CodecUtils
import com.netease.mail.dealer.fundamental.util.UpdateState
import com.netease.mail.dealer.pojo.AppUpdate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** getAppUpdate's offer rules, installApp, back blocked while an update is required. */
class UpdateTest : AppTest() {
    private lateinit var main: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // isUpdating is static and outlives a test, so it is cleared both before and after.
        UpdateState.isUpdating = false
        listOf(UrlConfig.appUpdateKey, UrlConfig.lastCheckTimeKey, UrlConfig.appUpdateIdKey)
            .forEach { PreferenceStoreManager.getStore().remove(it) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Pops started activities until the queue is empty.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    @After
    fun reset() {
        UpdateState.isUpdating = false
    }

    private fun store(id: String, version: Int, md5: String, force: Boolean = false) =
        PreferenceStoreManager.getStore().put(UrlConfig.appUpdateKey, AppUpdate().apply {
            this.id = id; this.version = version; apkMd5 = md5; updateUrl = "http://update.example/a.apk"
            isNeedForceUpdate = force
        })

    /**
     * The name is the md5 of content; tests write that same text into the file so name and bytes
     * agree, unless they want a mismatch.
     */
    private fun apk(content: String) = File(FileManager.getUpdateDirPath() + CodecUtils.md5(content) + ".apk")

    private fun getAppUpdate(): String {
        invoke(main, "getAppUpdate", "{}")
        // The reply is read right after invoke with no waiting, so the bridge must answer
        // getAppUpdate on the calling thread.
        return shadowOf(main.hostView).lastEvaluatedJavascript
    }

    @Test
    fun offersStoredUpdateAndInstallsApkWhoseMd5Matches() {
        val md5 = CodecUtils.md5("apk one")
        apk("apk one").writeText("apk one")
        store("u1", AppConfig.versionCode + 1, md5)
        assertTrue(getAppUpdate().contains("\"apkMd5\":\"$md5\""))

        // With a file whose bytes match the md5, installApp opens the package installer view on
        // it.
        invoke(main, "installApp", """{"apkMd5":"$md5","needForceUpdate":false}""")
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
    }

    @Test
    fun offerRulesVersionApkIdAndInterval() {
        val md5 = CodecUtils.md5("apk two")
        store("old", AppConfig.versionCode - 1, md5)
        apk("apk two").writeText("apk two")
        // A stored version below versionCode is not offered, even with its apk present.
        assertEquals(NONE, getAppUpdate())

        apk("apk two").delete()
        store("u1", AppConfig.versionCode, md5)
        // An equal version is not offered while its apk is missing, and is offered once the file
        // exists.
        assertEquals(NONE, getAppUpdate())
        apk("apk two").writeText("apk two")
        assertTrue(getAppUpdate().contains("\"id\":\"u1\""))
        // After one offer, the same id is not offered again within the interval.
        assertEquals("offered already within the interval", NONE, getAppUpdate())

        store("u2", AppConfig.versionCode, md5)
        // A new id is offered at once, despite the interval.
        assertTrue(getAppUpdate().contains("\"id\":\"u2\""))
        // Backdating the last check by three intervals and a second makes u2 due again, for
        // example 3 days and 1 s ago if the interval were one day.
        PreferenceStoreManager.getStore().put(UrlConfig.lastCheckTimeKey,
            System.currentTimeMillis() - UrlConfig.updateIntervalMillis * 3 - 1000)
        assertTrue(getAppUpdate().contains("\"id\":\"u2\""))
    }

    @Test
    fun forcedUpdateOpensUrlAndBlocksBack() {
        // The apk is absent, yet a forced update is still offered.
        store("f1", AppConfig.versionCode + 1, CodecUtils.md5("absent"), force = true)
        assertTrue(getAppUpdate().contains("\"needForceUpdate\":true"))

        invoke(main, "installApp", """{"needForceUpdate":true,"updateUrl":"http://update.example/f.apk"}""")
        // For a forced update, the given updateUrl is opened rather than an installer on a local
        // apk.
        assertEquals("http://update.example/f.apk", shadowOf(app).nextStartedActivity.dataString)

        main.onBackPressed()
        main.onBackPressed()
        // After two presses the screen stays open and no toast appears, so back neither exits nor
        // hints while the update is required.
        assertFalse(main.isFinishing)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun installDeletesApkWithWrongMd5AndRefusesMd5ThatIsAPath() {
        // The file is named after md5("good") but holds other bytes, so its md5 does not match its
        // name.
        val bad = apk("good").apply { writeText("tampered") }
        invoke(main, "installApp", """{"apkMd5":"${CodecUtils.md5("good")}"}""")
        assertFalse(bad.exists())

        // An apkMd5 of ../victim would point above the update folder; that file survives, and no
        // installer starts.
        val outside = File(FileManager.getUpdateDirPath() + "../victim.apk").apply { writeText("x") }
        invoke(main, "installApp", """{"apkMd5":"../victim"}""")
        assertTrue(outside.exists())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private companion object {
        const val NONE = "window.tsAppHostJSBridge.onInvokeResult(1,{},\"\")"
    }
}

