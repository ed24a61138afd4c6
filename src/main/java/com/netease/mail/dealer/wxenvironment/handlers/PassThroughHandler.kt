/*
 * Reports every hybrid request as handled without reading its params or acting on them.
 */
package com.netease.mail.dealer.wxenvironment.handlers

import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest

class PassThroughHandler : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        return true
    }
}
