package com.netease.mail.dealer.fundamental.statistics

/**
 * Event name strings; appLaunch is private to this file and the others are public.
 */
private const val appLaunch = "dealer_app_launch"

val shareClick = "dealer_share_click"
val wxConversationShareClick = "dealer_wx_conversation_share_click"
val wxProgramShareClick = "dealer_wx_program_share_click"
val wxCircleShareClick = "dealer_wx_circle_share_click"
val wxCopyShareClick = "dealer_wx_copy_share_click"
