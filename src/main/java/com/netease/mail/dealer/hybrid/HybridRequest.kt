/*
 * Carrier for one page call: the context, the numeric serial id used to address the reply, the
 * method name and optional params.
 */
package com.netease.mail.dealer.hybrid

import android.content.Context
import org.json.JSONObject

/**
 * 用于传输数据的bean类
 */
data class HybridRequest(
    val context: Context,
    val id: Int,
    val method: String,
    val params: JSONObject?
) {
    fun params() = params
    fun context() = context
}
