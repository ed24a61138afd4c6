/*
 * Base class for native handlers of page calls. dispatch records the request and then runs handle.
 * Later reply calls send results through the chrome client set by registerApi, addressed by the
 * recorded request's id. Replies can therefore be made asynchronously, long after handle has
 * returned.
 */
package com.netease.mail.dealer.hybrid

import com.netease.mail.dealer.fundamental.log.LogManager
import org.json.JSONObject

/**
 * 代表一个Api，可继承该类来实现hybridApi(js交互)
 */
abstract class HybridApi {
    /**
     * Only the latest request is kept, so a reply that arrives after a newer dispatch is addressed
     * to the newer request's id.
     */
    private var lastRequest: HybridRequest? = null
    private var chromeClient: HybridChromeClient? = null
    private val logTag = "HybridApiTrace"
    private val functionTypeKey = "function_type"

    /**
     * process with input data
     * @param request input request
     * @return true if data is accepted, false otherwise
     */
    abstract fun handle(request: HybridRequest): Boolean

    fun dispatch(request: HybridRequest): Boolean {
        LogManager.info(logTag, "jsCall: ${request}")
        // The request is stored before handle runs, so replies made synchronously inside handle
        // already find it.
        this.lastRequest = request
        return handle(request)

    }

    fun setChromeClient(chromeClient: HybridChromeClient) {
        this.chromeClient = chromeClient
    }

    fun replyWithType(functionType: FunctionType, data: String?): Boolean {
        return replyFunction(functionType.name, data)
    }

    /**
     * Returns false and sends nothing until both a dispatch and setChromeClient have happened.
     * Otherwise the function name selects the bridge callback in callJsResult.
     */
    fun replyFunction(functionName: String, result: String?): Boolean {
        var success = false
        val request = lastRequest
        if (null != request && null != chromeClient) {
            LogManager.info(logTag, "replyFunction: $functionName, params = $result")
            success = true
            chromeClient?.callJsResult(request.id, functionName, result)
        } else {
            LogManager.info(logTag, " request or chromeClient is null, replySuccess failed ")
        }
        return success
    }

    fun replyWithJson(functionType: FunctionType, result: JSONObject?): Boolean {
        return replyWithType(functionType, result?.toString())
    }

    /**
     * Both queries return false while no chrome client is set.
     */
    fun hasApi(apiName: String): Boolean {
        return chromeClient?.hasApi(apiName) == true
    }

    fun supportsFunction(functionName: String): Boolean {
        return chromeClient?.isMethodAllowed(functionName) == true
    }

}
