/*
 * Refreshes the badge through PushHelper on every foreground event except the first, which only
 * clears firstStart, so creating the tracker never triggers a refresh.
 */
package com.netease.mail.dealer.lifecycle

import android.app.Activity
import com.netease.mail.dealer.appconfig.PushHelper
import com.netease.mail.dealer.fundamental.util.ActivityForegroundTracker

class ReloadOnResumeCallback : ActivityForegroundTracker() {
    private var firstStart = true

    override fun onForeground(activity: Activity) {
        if (!firstStart) {
            PushHelper.refreshBadge(null, null, false)
        }
        firstStart = false
    }

    override fun onBackground(activity: Activity) {

    }
}
