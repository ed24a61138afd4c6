/*
 * Checks the clipboard through ConvertLinkChecker on each foreground event after the first, which
 * firstStart skips. Background events do nothing.
 */
package com.netease.mail.dealer.lifecycle

import android.app.Activity
import com.netease.mail.dealer.appconfig.ConvertLinkChecker
import com.netease.mail.dealer.fundamental.util.ActivityForegroundTracker

class ResumeCallback : ActivityForegroundTracker() {
    private var firstStart = true

    override fun onForeground(activity: Activity) {
        if (!firstStart) {
            ConvertLinkChecker.checkClipboard(activity)
        }
        firstStart = false
    }

    override fun onBackground(activity: Activity) {

    }
}
