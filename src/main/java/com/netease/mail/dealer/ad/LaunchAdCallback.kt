/*
 * Events that LaunchAdFactory reports: the ad shown, skipped or clicked, or the flow ending
 * without an ad.
 */
package com.netease.mail.dealer.ad

import com.netease.mail.dealer.ad.bean.LaunchAdBean

interface LaunchAdCallback {
    /**
     * 广告流程结束；超时时传入true，获取广告数据失败时传入false
     */
    fun onAdFinished(timedOut: Boolean)

    fun onAdShow(bean: LaunchAdBean)

    fun onAdSkip(bean: LaunchAdBean)

    fun onAdClicked(bean: LaunchAdBean)
}
