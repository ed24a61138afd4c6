package com.netease.mail.dealer.wxenvironment.e

import com.netease.mail.dealer.wxenvironment.c.ShareDestination
import com.netease.mail.dealer.wxenvironment.c.ShareInfo

interface ShareListener {
    /**
     * Called after the info is stored in ShareManager.
     */
    fun onShared(destination: ShareDestination, shareInfo: ShareInfo)

    /**
     * Called after every destination's info has been removed.
     */
    fun onCleared()
}
