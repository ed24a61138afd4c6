package com.netease.mail.dealer.fundamental.statistics

/**
 * Sink for named analytics events; implementations decide where events go.
 */
interface Statistics {

    fun logEvent(event: String)

}
