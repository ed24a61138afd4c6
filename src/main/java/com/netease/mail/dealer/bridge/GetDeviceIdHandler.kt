/*
 * Replies {"deviceId": ...} with the install id from OsUtils for the app context. It reads no
 * params, so it answers and returns true even when the request has none.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.OsUtils
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import org.json.JSONObject

class GetDeviceIdHandler: HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        val resultJson = JSONObject()
        resultJson.put("deviceId", OsUtils.getInstallId(AppUtils.getContext()))
        replyWithType(FunctionType.NORMAL, resultJson.toString())
        return true
    }
}
