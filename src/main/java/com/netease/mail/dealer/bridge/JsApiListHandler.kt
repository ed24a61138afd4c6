/*
 * Lets the page ask which bridge APIs and app functions are available, and replies with one entry
 * for each name asked.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import org.json.JSONArray
import org.json.JSONObject

class JsApiListHandler : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        val json = request.params ?: return false

        // A missing list counts as empty, so params of {} reply {}.
        var jsApiList = json.optJSONArray("jsApiList")
        if (jsApiList == null) {
            jsApiList = JSONArray()
        }

        var appFunctionList = json.optJSONArray("appFunctionList")
        if (appFunctionList == null) {
            appFunctionList = JSONArray()
        }


        val jsApiLen = jsApiList.length()
        val rspJson = JSONObject()

        // Example: jsApiList ["a"] and appFunctionList ["b"] reply {"a": hasApi("a"), "b":
        // supportsFunction("b")}.
        for (i in 0 until jsApiLen) {
            val apiName = (jsApiList.optString(i) ?: "NOTHING")
            rspJson.put(apiName, hasApi(apiName))
        }
        val appFunctionLen = appFunctionList.length()
        // This loop runs second, so a name found in both lists keeps the supportsFunction value.
        for (i in 0 until appFunctionLen) {
            val functionName = (appFunctionList.optString(i) ?: "NOTHING")
            rspJson.put(functionName, supportsFunction(functionName))
        }

        replyWithJson(FunctionType.NORMAL, rspJson)

        return true
    }

}
