/*
 * Logs an appLaunch statistics event on every onForeground after the first, which the firstStart
 * flag skips, so only returns to the foreground are counted. onBackground does nothing.
 */
package com.netease.mail.dealer.lifecycle

import android.app.Activity
import com.netease.mail.dealer.fundamental.statistics.StatisticsHolder
import com.netease.mail.dealer.fundamental.util.ActivityForegroundTracker
import com.netease.mail.dealer.statistics.EventNames

class SessionRefreshCallback : ActivityForegroundTracker() {
    private var firstStart = true

    override fun onForeground(activity: Activity) {
        if (!firstStart) {
            StatisticsHolder.statistics.logEvent(EventNames.appLaunch)
        }
        firstStart = false
    }

    override fun onBackground(activity: Activity) {

    }
}
