/*
 * Passes the page's "title" and "enable" values to the callback given at construction. As a click
 * listener, it sends a "click" reply to the page when its view is tapped.
 */
package com.netease.mail.dealer.bridge

import android.view.View
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest

class TitleChangeHandler(private val textChanger: (text: String, enable: Boolean) -> Unit) : HybridApi(), View.OnClickListener {

    override fun onClick(v: View) {
        replyFunction("click", "{'result':'success'}")
    }

    override fun handle(request: HybridRequest): Boolean {
        val json = request.params ?: return false

        val text = json.optString("title") ?: ""
        // optBoolean gives false when "enable" is missing.
        val enable = json.optBoolean("enable")
        textChanger(text, enable)
        return true
    }
}
