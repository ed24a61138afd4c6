/*
 * Four network states; their ordinals 0 to 3 match the numbering in the doc comment.
 */
package com.netease.mail.dealer.bridge

/**
 * 网络状态
 * 0(NotReachable):没有网络
 * 1(WWAN):移动网络
 * 2(WiFi):无线网络
 * 3(Other):未知网络
 */
enum class NetworkType {
    NotReachable,
    WWAN,
    WiFi,
    Other
}
