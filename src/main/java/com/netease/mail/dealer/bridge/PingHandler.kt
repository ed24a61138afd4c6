/*
 * Accepts any request, even one without params, and returns true without replying.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest

class PingHandler : HybridApi() {

  override fun handle(request: HybridRequest): Boolean {
    return true
  }
}
