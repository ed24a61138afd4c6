package com.netease.mail.dealer.fundamental.util

/**
 * Set once a forced update has been offered; back navigation is then blocked.
 */
object UpdateState {

    @Volatile
    var isUpdating = false

    fun markUpdateRequired() {
        isUpdating = true
    }
}
