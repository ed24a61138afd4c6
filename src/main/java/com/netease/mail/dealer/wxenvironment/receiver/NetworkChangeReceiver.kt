package com.netease.mail.dealer.wxenvironment.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.netease.mail.dealer.fundamental.util.NetworkState
import com.netease.mail.dealer.fundamental.util.UIUtil
import com.netease.mail.dealer.wxenvironment.R

/**
 * 网络断开时提示无网络
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    /**
     * Reads connectivity from NetworkState, not from the intent, and only warns on
     * disconnect. A null context shows nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val networkState = NetworkState.getInstance()
        if (!networkState.isConnected) {
            context?.getString(R.string.wx_normal_no_net)?.let { UIUtil.showToast(it) }
        }
    }
}
