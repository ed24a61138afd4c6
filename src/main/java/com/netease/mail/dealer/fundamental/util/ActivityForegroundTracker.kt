package com.netease.mail.dealer.fundamental.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities: onForeground runs when the count goes from 0 to 1 (also at app
 * start), onBackground when it drops back to 0. A stop and start made by a configuration change
 * is neither.
 */
abstract class ActivityForegroundTracker : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0

    private var changingConfigurations = false

    abstract fun onForeground(activity: Activity)

    abstract fun onBackground(activity: Activity)

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0 && !changingConfigurations) {
            onForeground(activity)
        }
        changingConfigurations = false
    }

    override fun onActivityStopped(activity: Activity) {
        changingConfigurations = activity.isChangingConfigurations
        if (--startedCount == 0 && !changingConfigurations) {
            onBackground(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
