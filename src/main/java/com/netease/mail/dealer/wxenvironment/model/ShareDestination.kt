/*
 * Enumerates the four destinations that ShareManager uses as keys for stored share data.
 */
package com.netease.mail.dealer.wxenvironment.model

/**
 * 功能介绍：分享目的地类型枚举
 */
enum class ShareDestination {
    CIRCLE, CONVERSATION, PROGRAM, CLIPBOARD
}
