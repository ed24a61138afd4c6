/*
 * Posts notifications on a single "dealer_notification" channel and can clear them all. On Android
 * O and later, the channel is created on the first show if it does not already exist. The
 * NotificationManager is fetched once from the application context when the object initializes.
 * Notifications vibrate by default and cancel themselves when tapped. Passing -1 as the id draws
 * the next value from an in-memory counter, which starts at 0 in each process.
 */
package com.netease.mail.dealer.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.netease.mail.dealer.R
import com.netease.mail.dealer.fundamental.util.AppUtils

object NotificationHelper {

    private const val CHANNEL_ID = "dealer_notification"
    private val notificationManager: NotificationManager = AppUtils.getApplicationContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun show(context: Context, title: String, content: String,
             intent: PendingIntent, id: Int) {
        // getNotificationChannel exists only from API 26, so the version check must be evaluated
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                    CHANNEL_ID, "推手提醒", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = ""
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setPriority(3)
                .setOngoing(false)
                .setDefaults(android.app.Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.app_icon)
        // With id -1, successive calls use 1, 2, 3 and so on. An explicit id replaces any
        // notification already shown with that id.
        val theId = if (id == -1) {
            notificationId += 1
            notificationId
        } else {
            id
        }
        notificationManager.notify(theId, builder.build())
    }

    fun cancelAll() {
        notificationManager.cancelAll()
    }

    private var notificationId = 0

}
