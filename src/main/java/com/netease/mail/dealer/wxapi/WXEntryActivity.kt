/*
 * Entry activity in the app package reusing the shared WeChat response handling.
 */
package com.netease.mail.dealer.wxapi

import com.netease.mail.dealer.wxenvironment.AbstractWXEntryActivity

class WXEntryActivity : AbstractWXEntryActivity()
