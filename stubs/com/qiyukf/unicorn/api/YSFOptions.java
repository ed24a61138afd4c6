// Stand-in for the customer-service SDK's YSFOptions (not served).
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
