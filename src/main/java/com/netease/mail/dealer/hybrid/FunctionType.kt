/*
 * Reply kinds; callJsResult maps each name to a specific JavaScript bridge callback.
 */
package com.netease.mail.dealer.hybrid

/**
 * 对应js中成功、失败、微信登陆回调的key
 */
enum class FunctionType {
    NORMAL,
    SUCCESS,
    FAILED,
    WEIXIN_CALLBACK,
    WEIXIN_EVENT,

    FINISH
}
