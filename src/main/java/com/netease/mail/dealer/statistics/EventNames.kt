/*
 * Event name constants for statistics; the appLaunch property and function both return the same
 * string through the file-level getAppLaunch.
 */
package com.netease.mail.dealer.statistics

object EventNames {
    val appLaunch = getAppLaunch()

    fun appLaunch() = getAppLaunch()
}

fun getAppLaunch() = APP_LAUNCH
private val APP_LAUNCH = "dealer_app_launch"
private const val SHARE_CLICK = "dealer_share_click"
private const val WX_CONVERSATION_SHARE_CLICK = "dealer_wx_conversation_share_click"
private const val WX_CIRCLE_SHARE_CLICK = "dealer_wx_circle_share_click"
private const val WX_COPY_SHARE_CLICK = "dealer_wx_copy_share_click"
