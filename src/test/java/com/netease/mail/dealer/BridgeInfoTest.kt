/*
 * Covers the page's device and app queries through the bridge: network status for each connection
 * type, app version, WeChat presence, and which named APIs and functions are supported. It also
 * checks notification status, the settings screens, and the key-value store round trip.
 */
package com.netease.mail.dealer

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.fundamental.util.NetworkState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class BridgeInfoTest : BridgeTestBase() {

    @Test
    fun netStatusForEachNetworkType() {
        // The state is built once per process, with the Application of the test that first used it.
        NetworkState::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val page = Page(browser())
        // Sets the active network, or none for null, optionally grants phone-state permission, and
        // returns the status the page is told.
        fun status(type: Int?, phonePermission: Boolean = false): String {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(type?.let {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
            })
            if (phonePermission) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            return page.result(page.call("getNetStatus")).getString("status")
        }
        assertEquals("WiFi", status(ConnectivityManager.TYPE_WIFI))
        // Mobile data reads as Other until READ_PHONE_STATE is granted, and as WWAN after.
        assertEquals("Other", status(ConnectivityManager.TYPE_MOBILE))
        assertEquals("WWAN", status(ConnectivityManager.TYPE_MOBILE, phonePermission = true))
        // With no active network the reply is NotReachable, whatever permission is held.
        assertEquals("NotReachable", status(null))
    }

    @Test
    fun appInfoWeixinAndSupportedApis() {
        val page = Page(browser())
        val info = page.result(page.call("getAppInfo"))
        assertEquals(AppConfig.versionCode, info.getInt("version"))
        assertEquals(AppConfig.versionName, info.getString("versionName"))
        installWeChat()
        assertEquals(true, page.result(page.call("isWeixinInstalled")).getBoolean("isInstalled"))
        // Removing the WeChat package flips isInstalled back to false, so the check is made on
        // each call.
        shadowOf(app.packageManager).deletePackage("com.tencent.mm")
        assertEquals(false, page.result(page.call("isWeixinInstalled")).getBoolean("isInstalled"))

        // Names from both lists come back in one object, each true or false; unknown names read
        // false.
        val id = page.call("checkJsApi",
            """{"jsApiList":["registerNotification","pushNewPage","nothing"],"appFunctionList":["yanxuanWeixinLogin","other"]}""")
        assertEquals(JSONObject("""{"registerNotification":true,"pushNewPage":true,"nothing":false,"yanxuanWeixinLogin":true,"other":false}""").toString(),
            page.result(id).toString())
    }

    @Test
    fun notificationStatusAndSettings() {
        val page = Page(browser())
        for (on in listOf(false, true)) {
            shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(on)
            // The reply follows the notification manager's enabled state both ways.
            assertEquals(on, page.result(page.call("notificationStatus")).getBoolean("status"))
        }

        page.call("goSystemSetting")
        val settings = shadowOf(page.activity).nextStartedActivity
        // The first choice is the app notification settings screen, with the package passed as
        // app_package.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra("app_package"))

        // Without a notification settings screen the general settings open.
        val screen = ComponentName("com.android.settings", "Settings")
        shadowOf(app.packageManager).apply { addActivityIfNotPresent(screen) }
            .addIntentFilterForActivity(screen, IntentFilter(Settings.ACTION_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // checkActivities(true) makes starting an unresolvable intent throw. The notification
        // screen therefore fails, and the registered general settings screen opens instead.
        shadowOf(app).checkActivities(true)
        page.call("goSystemSetting")
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(page.activity).nextStartedActivity.action)
    }

    @Test
    fun storageKeepsEachValueAsSet() {
        val page = Page(browser())
        // One value of each JSON kind, including nested objects and arrays and 12345678901, which
        // is beyond int range.
        val values = """{"s":"text","n":3,"big":12345678901,"b":true,"o":{"a":1,"b":[1,"x"]},"a":[{"k":"v"},2]}"""
        page.call("setValueForKey", values)
        val got = page.result(page.call("getValueForKey", """{"key":["s","n","big","b","o","a","unknown"]}"""))
        // The expected object has no unknown key, so a key that was never set is left out of the
        // reply.
        assertEquals(JSONObject(values).toString(), got.toString())
    }
}
