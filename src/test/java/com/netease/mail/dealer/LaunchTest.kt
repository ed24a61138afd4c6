/*
 * Checks that the launch screen asks for READ_PHONE_STATE through RxPermissions and always hands
 * over to MainActivity. A permission granted beforehand opens the main screen straight away. A
 * denied answer opens it too. A grant that the shadow still reports as denied instead shows a
 * dialog offering the app's settings page. answer() stands in for the system's reply: it takes the
 * permission-request activity the helper started and feeds the result to the helper's headless
 * fragment. launch() idles the main looper after setup so that the launch screen's posted work
 * runs before any assertion.
 */
package com.netease.mail.dealer

import android.Manifest.permission.READ_PHONE_STATE
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.tbruyelle.rxpermissions2.RxPermissions
import com.netease.mail.dealer.activity.LaunchActivity
import com.netease.mail.dealer.activity.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The launch screen asks READ_PHONE_STATE and opens the main screen. */
class LaunchTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(): LaunchActivity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /** The system's answer to the permission request, through the helper's headless fragment. */
    private fun answer(activity: LaunchActivity, result: Int) {
        // Taking the request from the started-activity queue also removes it, so assertMainOpened
        // later sees only what was started after the answer.
        val request = shadowOf(app).nextStartedActivity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.action)
        (activity.fragmentManager.findFragmentByTag(RxPermissions.Asker.TAG) as RxPermissions.Asker)
            .onRequestPermissionsResult(RxPermissions.Asker.REQUEST_CODE, arrayOf(READ_PHONE_STATE), intArrayOf(result))
        // Idling lets the fragment's result reach the launch screen's subscriber before the test
        // checks what was started.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertMainOpened(activity: LaunchActivity) {
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The launch screen must finish itself after starting the main screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `with the permission granted the main screen opens`() {
        // When the permission is already granted, no request activity is started, so this test
        // feeds no answer.
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        assertMainOpened(launch())
    }

    @Test
    fun `with the permission denied the main screen opens too`() {
        shadowOf(app).denyPermissions(READ_PHONE_STATE)
        val activity = launch()
        answer(activity, PackageManager.PERMISSION_DENIED)
        assertMainOpened(activity)
    }

    @Test
    fun `a grant that does not hold offers the app's settings`() {
        // The shadow keeps the permission denied while the answer says granted; that mismatch is
        // the grant that does not hold.
        shadowOf(app).denyPermissions(READ_PHONE_STATE)
        val settingsApp = ComponentName("com.android.settings", "com.android.settings.AppInfo")
        // The component resolves application-details intents with a package scheme, so the
        // dialog's settings intent has an activity to go to.
        shadowOf(app.packageManager).addActivityIfNotPresent(settingsApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(settingsApp,
            IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package")
            })
        val activity = launch()
        answer(activity, PackageManager.PERMISSION_GRANTED)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        // The dialog closes and the launch screen stays open rather than finishing.
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }
}
