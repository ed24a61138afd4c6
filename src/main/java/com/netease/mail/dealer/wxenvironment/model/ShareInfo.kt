package com.netease.mail.dealer.wxenvironment.model

/**
 * 说明: 分享的数据
 */
data class ShareInfo(
        val title: String?,
        val desc: String?,
        val link: String?,
        val imgUrl: String?,
        val shortUrl: String? = "",
        val copyContent: String? = "",
        val extraData: Map<String, *>? = null,
        val transaction: String? = null
)
