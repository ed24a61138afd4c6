/*
 * Maps NetworkState's netType to a NetworkType and replies with the constant's name as {"status":
 * name}, for example {"status":"WiFi"}. It needs no params.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.fundamental.util.NetworkState
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import org.json.JSONObject

class NetworkStateHandler: HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        val state = NetworkState.getInstance()
        // 0, 1 and 2 map to NotReachable, WiFi and WWAN; any other value replies Other.
        when (state.netType) {
            0 -> {
                replyNetworkStatus(NetworkType.NotReachable)
            }
            1 -> {
                replyNetworkStatus(NetworkType.WiFi)
            }
            2 -> {
                replyNetworkStatus(NetworkType.WWAN)
            }
            else -> {
                replyNetworkStatus(NetworkType.Other)
            }
        }
        return true
    }

    private fun replyNetworkStatus(type: NetworkType) {
        val json = JSONObject()
        json.put("status", type.name)
        replyWithJson(FunctionType.NORMAL, json)
    }


}
