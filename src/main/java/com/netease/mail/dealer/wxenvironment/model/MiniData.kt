/*
 * Equality, hashing and copy cover all four fields, forLaunch included.
 */
package com.netease.mail.dealer.wxenvironment.model

data class MiniData(
        val appId: String,
        val path: String,
        val hdImgUrl: String,
        val forLaunch: Boolean
)
