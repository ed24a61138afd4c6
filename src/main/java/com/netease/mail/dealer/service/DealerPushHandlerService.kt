/*
 * Receives push SDK callbacks, turning transparent payload messages into local notifications and
 * using the client-ID and command-result callbacks to bind an alias. When the SDK reports a client
 * ID, the service asks PushHelper to bind it to the current sharer ID. The SDK later answers with
 * a command result, and a successful bind (code 0) stores the client ID through PushHelper. The
 * remaining callbacks only log.
 */
package com.netease.mail.dealer.service

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.netease.mail.dealer.activity.MainActivity
import com.netease.mail.dealer.appconfig.PushHelper
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.notification.NotificationHelper

import java.util.Random

import org.json.JSONObject

class DealerPushHandlerService: GTIntentService() {

    private val TAG = "DealerPush"

    /**
     * Parses the payload as UTF-8 JSON and shows a notification only when both title and content
     * are non-blank. Any parse or display exception is logged, not rethrown.
     */
    override fun onReceiveMessageData(ctx: Context?, msg: GTTransmitMessage?) {
        ctx ?: return
        try {
            val messageId = msg?.messageId
            val payload = String(msg?.payload!!, Charsets.UTF_8)
            LogManager.info(TAG, "onReceiveMessageData , $messageId $payload")
            val json = JSONObject(payload)
            val title = json.optString("title")
            val content = json.optString("content")
            if(title.isNullOrBlank() || content.isNullOrBlank()) return
            // Title and content are stripped so the extra passed to MainActivity holds only the
            // remaining fields; for example, {"title":"A","content":"B","id":7} forwards {"id":7}.
            json.remove("title")
            json.remove("content")
            val intent = Intent(DealerUtil.getPushClickAction()).apply {
                component = ComponentName(ctx.packageName, MainActivity::class.java.canonicalName)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("dealer_payload", json.toString())
            }
            // The request code comes from the message ID so distinct messages keep distinct
            // pending intents under FLAG_UPDATE_CURRENT. With no ID, a random code is used.
            val pending =  PendingIntent.getActivity(ctx, messageId?.hashCode()?:Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // Blank or missing message IDs are all passed the same notification ID, -1.
            val notificationId = if(messageId.isNullOrBlank()) -1 else messageId.hashCode()
            NotificationHelper.show(ctx, title, content, pending, notificationId)
        } catch (t: Exception) {
            LogManager.warnWithStack(TAG, t)
        }
    }

    override fun onNotificationMessageArrived(ctx: Context?, msg: GTNotificationMessage?) {
        LogManager.info(TAG, "onNotificationMessageArrived , ${msg?.messageId}")
    }

    override fun onReceiveServicePid(ctx: Context?, pid: Int) {
        val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        LogManager.info(TAG, "onReceiveServicePid , $pid, appId = ${info?.metaData?.getString("PUSH_APPID")}, appKey = ${info?.metaData?.getString("PUSH_APPKEY")}")
    }

    override fun onNotificationMessageClicked(ctx: Context?, msg: GTNotificationMessage?) {
        LogManager.info(TAG, "onNotificationMessageClicked , ${msg?.messageId} - ${msg?.content}")
    }

    override fun onReceiveCommandResult(ctx: Context?, cmd: GTCmdMessage?) {
        LogManager.info(TAG, "onReceiveCommandResult , ${cmd?.appid} - ${cmd?.action}")
        // 10010: result of a bind-alias command
        if(cmd?.action == 10010 && cmd is BindAliasCmdMessage) {
            // A non-numeric code becomes -1 and is logged as a failure; only code 0 stores the
            // client ID.
            val intCode = try { cmd.code.toInt() } catch (t: Exception) { -1 }
            if(intCode != 0) {
                LogManager.error(TAG, "intCode = $intCode")
            } else {
                val clientId = cmd.clientId
                PushHelper.updatePushCid(clientId)
            }
        }
    }

    override fun onReceiveClientId(ctx: Context?, clientId: String?) {
        LogManager.info(TAG, "onReceiveClientId , $clientId")
        clientId ?: return
        PushHelper.bindAlias(clientId, DealerUtil.getSharerId())
    }

    override fun onReceiveOnlineState(ctx: Context?, online: Boolean) {
        LogManager.info(TAG, "onReceiveOnlineState , $online")
    }

}
