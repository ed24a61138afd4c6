package com.netease.mail.dealer.fundamental.statistics

/**
 * Global slot for the Statistics implementation; reading it before assignment throws.
 */
object StatisticsHolder {

    lateinit var statistics: Statistics

}
