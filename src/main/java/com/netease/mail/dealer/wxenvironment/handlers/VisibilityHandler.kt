/*
 * Forwards the request's "enable" flag to the visibility callback given at construction. A request
 * without params is rejected with false.
 */
package com.netease.mail.dealer.wxenvironment.handlers

import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest

class VisibilityHandler(
    private val visibleChanger: (Boolean) -> Unit
) : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        request.params?.let {
            visibleChanger(it.optBoolean("enable"))
            return true
        }
        return false
    }
}
