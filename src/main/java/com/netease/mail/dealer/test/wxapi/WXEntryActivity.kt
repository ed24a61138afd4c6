/*
 * Entry activity in the test package reusing the shared WeChat response handling.
 */
package com.netease.mail.dealer.test.wxapi

import com.netease.mail.dealer.wxenvironment.AbstractWXEntryActivity

class WXEntryActivity : AbstractWXEntryActivity()
