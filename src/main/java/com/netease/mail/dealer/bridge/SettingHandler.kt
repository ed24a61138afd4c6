/*
 * Opens the Unicorn service chat with the request's context. It sends no reply and returns true
 * even without params.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.unicorn.UnicornManager

class SettingHandler : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        UnicornManager.openServiceChat(request.context)
        return true
    }
}
