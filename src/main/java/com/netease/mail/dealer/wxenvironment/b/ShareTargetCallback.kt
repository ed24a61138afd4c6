package com.netease.mail.dealer.wxenvironment.b

import com.netease.mail.dealer.wxenvironment.c.ShareDestination

interface ShareTargetCallback {
    fun onTarget(destination: ShareDestination, url: String?, status: String)
}
