/*
 * Opens the system notification settings for this app, passing its package name and uid as extras.
 * If that launch throws, the same intent is retried with the general settings action, and a second
 * failure is ignored. No reply is sent either way.
 */
package com.netease.mail.dealer.bridge

import android.content.Intent
import android.provider.Settings
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest

class NotificationSettingsHandler : HybridApi() {

  override fun handle(request: HybridRequest): Boolean {
    val intent = Intent()

    try {
      intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
      intent.putExtra("app_package", request.context().packageName)
      intent.putExtra("app_uid", request.context().applicationInfo.uid)
      request.context().startActivity(intent)
    } catch (e: Exception) {
      intent.action = Settings.ACTION_SETTINGS
      try {
        request.context().startActivity(intent)
      } catch (e2: Exception) {
        //do nothing
      }
    }

    return true
  }
}
