package com.netease.mail.dealer.wxenvironment.c

data class MiniData(
        val appId: String,
        val path: String,
        val hdImgUrl: String,
        val forLaunch: Boolean
)
