package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.config.AppConfig
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import org.json.JSONObject

class GetVersionHandler: HybridApi() {

    /**
     * Replies with the version code and name from AppConfig. Params are not required and true is
     * always returned.
     */
    override fun handle(request: HybridRequest): Boolean {
        val result = JSONObject()
        result.put("version", AppConfig.versionCode)
        result.put("versionName", AppConfig.versionName)
        replyWithJson(FunctionType.NORMAL, result)
        return true
    }
}
