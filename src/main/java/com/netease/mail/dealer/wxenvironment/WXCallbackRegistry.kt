/*
 * Keeps per-transaction lists of WeChat response callbacks; AbstractWXEntryActivity reads them and
 * then removes them when a response arrives.
 */
package com.netease.mail.dealer.wxenvironment

import com.tencent.mm.opensdk.modelbase.BaseResp
import java.util.concurrent.ConcurrentHashMap

object WXCallbackRegistry {

    private val callbacks = ConcurrentHashMap<String, MutableList<(BaseResp) -> Unit>>()

    fun registerCallback(transaction: String, callback: (BaseResp) -> Unit) {
        // The lock makes the read, append and store one step, so concurrent registrations for one
        // transaction are not lost.
        synchronized(callbacks) {
            val list = callbacks[transaction] ?: mutableListOf<(BaseResp) -> Unit>()
            list.add(callback)
            callbacks[transaction] = list
        }
    }

    fun getCallbacks(transaction: String): MutableList<(BaseResp) -> Unit>? {
        return callbacks[transaction]
    }

    fun unregisterCallbacks(transaction: String) {
        callbacks.remove(transaction)?.clear()
    }

}
