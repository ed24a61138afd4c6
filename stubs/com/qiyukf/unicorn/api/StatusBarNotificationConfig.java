// Stand-in for the customer-service SDK's StatusBarNotificationConfig (not served).
package com.qiyukf.unicorn.api;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
}
