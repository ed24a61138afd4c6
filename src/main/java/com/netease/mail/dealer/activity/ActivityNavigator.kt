/*
 * Starts the app's activities. launchMainActivity points a given or empty Intent at MainActivity.
 * openUrl first appends a t parameter holding the current milliseconds. It then opens the URL
 * either in BrowserActivity or through an ACTION_VIEW intent that another app handles.
 */
package com.netease.mail.dealer.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.netease.mail.dealer.fundamental.log.LogManager

object ActivityNavigator {

    private val TAG = "UIController"

    /**
     * The caller's intent keeps its action, data and extras, and only its target class is
     * replaced. PushReceiveActivity relies on this to forward its push extras.
     */
    fun launchMainActivity(activity: Activity, intent: Intent = Intent()) {
        intent.setClass(activity, MainActivity::class.java)
        activity.startActivity(intent)
    }

    /***
     * Open web page, either in the in-app browser or in an external one.
     * A timestamp parameter is appended to the url.
     *
     * @param url       the target url
     * @param openInApp true for in-app browsing, false for out of app browsing
     */
    fun openUrl(activity: Activity, url: String, openInApp: Boolean = true) {
        val timedUrl = url + (if (url.contains("?")) "&t=" else "?t=") + System.currentTimeMillis()
        if (openInApp) {
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtra("INTENT_ENTRY_URL", timedUrl)
            intent.putExtra("INTENT_IS_MAIN_TAB", false)
            activity.startActivity(intent)
        } else {
            val uri = Uri.parse(timedUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // startActivity throws when no app can handle the URI; the exception is logged and the
            // call returns without opening anything.
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogManager.warnWithStack(TAG, e)
            }

        }
    }
}
