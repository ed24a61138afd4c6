/*
 * Reads the boolean "show" from the request params, defaulting to false, and sends it as the
 * SHOW_RED_DOT extra of a local ACTION_BADGE_CHANGED broadcast; it returns true when params exist
 * and false when they are null.
 */
package com.netease.mail.dealer.bridge

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.fundamental.util.AppUtils

class BadgeHandler : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        val params = request.params
        if (params != null) {
            val show = params.optBoolean("show", false)
            LocalBroadcastManager.getInstance(AppUtils.getApplicationContext())
                    .sendBroadcast(Intent("ACTION_BADGE_CHANGED").apply {
                        putExtra("SHOW_RED_DOT", show)
                    })
            return true
        }
        return false
    }
}
