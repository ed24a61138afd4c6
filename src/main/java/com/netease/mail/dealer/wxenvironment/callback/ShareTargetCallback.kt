/*
 * Receives a share destination, an optional url and a required status string.
 */
package com.netease.mail.dealer.wxenvironment.callback

import com.netease.mail.dealer.wxenvironment.model.ShareDestination

interface ShareTargetCallback {
    fun onTarget(destination: ShareDestination, url: String?, status: String)
}
