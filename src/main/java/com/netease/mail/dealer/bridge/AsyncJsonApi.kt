/*
 * Hybrid API that ignores the request's params and asks PushHelper.refreshBadge to run. On that
 * call's success callback it replies to the page as NORMAL with the value it received, and it
 * always reports the request as accepted.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.appconfig.PushHelper
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest

class AsyncJsonApi : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        PushHelper.refreshBadge(onSuccess = {
            replyWithJson(FunctionType.NORMAL, it)
        })
        return true
    }
}
