package com.netease.mail.dealer.hybrid

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.netease.mail.dealer.fundamental.log.LogManager
import org.json.JSONObject

/**
 * The `appHostTransmitter` JavaScript interface: the page's bridge script sends the same JSON that a
 * `js://invoke?` prompt carries (name, params, version, serial), not URL-encoded.
 */
class AppHostTransmitter(private val context: Context, private val listener: Listener) {
    private val logTag = "AppHostTransmitter"
    private val mainHandler = Handler(Looper.getMainLooper())

    interface Listener {
        fun onRequest(req: HybridRequest?)
        fun onFailure(id: Int)
    }

    @JavascriptInterface
    fun invoke(message: String) {
        var serial: Int? = null
        try {
            val obj = JSONObject(message)
            LogManager.info(logTag, "invoke: $message")
            serial = obj.getInt("serial")
            val req = HybridRequest(context, serial, obj.getString("name"), obj.getJSONObject("params"))
            onMain {
                try {
                    listener.onRequest(req)
                } catch (e: Exception) {
                    LogManager.warnWithStack(logTag, e)
                }
            }
        } catch (e: Exception) {
            LogManager.warnWithStack(logTag, e)
            serial?.let { onMain { listener.onFailure(it) } }
        }
    }

    // The page calls in on the WebView's bridge thread; the APIs touch views, so they run on the main thread.
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
