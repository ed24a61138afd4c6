package com.netease.mail.dealer.fundamental.util

import android.util.Base64

object CryptoHelper {

    fun base64(text: String): String = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
}
