/*
 * Declares the app's push service by inheriting the push SDK's PushService unchanged.
 */
package com.netease.mail.dealer.push.service

import com.igexin.sdk.PushService

class DealerPushService : PushService()
