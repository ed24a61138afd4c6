package com.netease.mail.dealer.hybrid

import android.os.Build
import android.webkit.JsPromptResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.netease.mail.dealer.fundamental.log.LogManager
import java.net.URLDecoder
import org.json.JSONObject

/**
 * 用于接收WebView中的url回调，主要用于hybrid交互
 */
open class HybridChromeClient(private val webView: WebView) : WebChromeClient() {
    private val logTag = "HybridChromeClient"
    private val invokePrefix = "js://invoke?"
    private val apiVersion = 1.0
    /**
     * Maps each method name to its handler; registering the same name again replaces the earlier
     * handler.
     */
    private val apis = HashMap<String, HybridApi>()
    /**
     * The allowlist that isMethodAllowed checks contains a single name.
     */
    private val allowedMethods = listOf("yanxuanWeixinLogin")

    /**
     * The interface is installed at construction, so it is ready before any page loads into this
     * WebView.
     */
    init {
        webView.addJavascriptInterface(
            AppHostTransmitter(
                webView.context,
                object : AppHostTransmitter.Listener {
                    override fun onRequest(req: HybridRequest?) {
                        if (null != req) {
                            // An unknown or null request is dropped silently, and the page gets no
                            // reply.
                            val api = apis[req.method]
                            if (null != api) {
                                api.dispatch(req)
                                return
                            }
                        }

                    }

                    override fun onFailure(id: Int) {
                        // The result is an empty object sent through onCancelResult.
                        callJsResult(id, FunctionType.FAILED.name, "{}")
                    }
                },
            ),
            "appHostTransmitter",
        )
    }


    /**
     * 注册Api
     * @return 为方便注册api，直接返回对象本身
     */
    fun registerApi(method: String, api: HybridApi): HybridChromeClient {
        apis[method] = api
        // The handler keeps this client for its replies, so a handler registered with two clients
        // answers through the last one.
        api.setChromeClient(this)
        return this
    }

    /**
     * 处理js的调用
     */
    private fun handleInvoke(message: String): Boolean {
        // A message without the prefix returns false, so onJsPrompt falls back to the default
        // prompt behaviour.
        if (message.startsWith(invokePrefix)) {
            val ret = parseInvoke(message)
            if (null != ret) {
                val api = apis[ret.method]
                api?.dispatch(ret)
            }
            // True is returned even when the method is unknown, so any prefixed prompt is
            // consumed.
            return true
        }
        return false
    }

    /**
     * 解析js的调用
     */
    private fun parseInvoke(message: String): HybridRequest? {
        // For example, the URL-encoded form of
        // {"name":"saveImage","params":{"imgData":"x"},"version":"1.0","serial":7} yields a
        // request with id 7 for saveImage.
        val json = URLDecoder.decode(
            message.substring(invokePrefix.length),
            "UTF-8",
        )
        val obj = JSONObject(json)
        LogManager.info(logTag, "invoke: ${obj.toString()}")
        // getString, getJSONObject and getInt throw when a key is missing; onJsPrompt catches and
        // logs that exception.
        val method = obj.getString("name")
        val params = obj.getJSONObject("params")
        val version = obj.getString("version")
        val id = obj.getInt("serial")
        var req: HybridRequest? = null
        // Every version string is accepted, so any well-formed message becomes a request.
        if (isVersionSupported(version)) {
            req = HybridRequest(webView.context, id, method, params)
        }
        return req
    }

    /**
     * call javascript function with result which native handled.
     * @param id
     * @param functionName js executed function.
     * @param result
     */
    fun callJsResult(id: Any, functionName: String, result: String?) {
        var resultJson = ""
        // A null or empty result becomes {}, because the text is pasted unquoted into the script
        // and must be a valid expression.
        if (result == null || result == "") {
            resultJson = "{}"
        } else {
            resultJson = result
        }
        // For example, id 7 with SUCCESS and {"src":"native:a"} runs
        // tsAppHostJSBridge.onSuccessResult(7,{"src":"native:a"}). The WeChat kinds quote the id,
        // and any other name is passed as the third argument of onInvokeResult.
        when (functionName) {
            FunctionType.NORMAL.name -> {
                evaluateJs("window.tsAppHostJSBridge.onInvokeResult($id,$resultJson,\"\")")
            }
            FunctionType.SUCCESS.name -> {
                evaluateJs("window.tsAppHostJSBridge.onSuccessResult($id,$resultJson)")
            }
            FunctionType.FAILED.name -> {
                evaluateJs("window.tsAppHostJSBridge.onCancelResult($id,$resultJson)")
            }
            FunctionType.WEIXIN_CALLBACK.name -> {
                evaluateJs("window.WeixinJSBridge.onInvokeResult(\"$id\",$resultJson)")
            }
            FunctionType.WEIXIN_EVENT.name -> {
                evaluateJs("window.WeixinJSBridge.onInvokeEvent(\"$id\",$resultJson)")
            }
            else -> {
                evaluateJs("window.tsAppHostJSBridge.onInvokeResult($id,$resultJson,\"$functionName\")")
            }
        }
    }

    fun evaluateJs(js: String) {
        // From KitKat on, evaluateJavascript is used and the script's return value is logged;
        // older versions load a javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    LogManager.info(logTag, value)
                }
            })
        } else {
            webView.loadUrl("javascript:" + js)
        }
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?,
    ): Boolean {
        try {
            if (null != message && handleInvoke(message)) {
                // Cancelling the prompt dismisses it without a dialog, and returning true tells
                // the WebView the prompt was handled.
                result?.cancel()
                return true
            }
        } catch (e: Exception) {
            LogManager.warnWithStack(logTag, e)
        }
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }

    fun hasApi(apiName: String): Boolean {
        return apis.containsKey(apiName)
    }

    fun isMethodAllowed(functionName: String): Boolean {
        return allowedMethods.contains(functionName)
    }

    /**
     * hybrid version not implemented yet
     */
    private fun isVersionSupported(version: String): Boolean {
        return true
    }
}
