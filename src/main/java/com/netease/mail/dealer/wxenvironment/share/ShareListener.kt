/*
 * Receives ShareManager callbacks when share data is published or cleared.
 */
package com.netease.mail.dealer.wxenvironment.share

import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo

interface ShareListener {
    fun onShared(destination: ShareDestination, shareInfo: ShareInfo)

    /**
     * Called after all stored data has already been removed.
     */
    fun onCleared()
}
