/*
 * Accepts any hybrid request and reports it as handled without acting on it.
 */
package com.netease.mail.dealer.wxenvironment.handlers

import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest

class NoOpHandler : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        return true
    }
}
