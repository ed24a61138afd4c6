/*
 * Holds the app key given to Unicorn.init and the service chat title.
 */
package com.netease.mail.dealer.unicorn

object UnicornConfig {
    val appKey: String = "YOUR_QIYU_APP_KEY"
    val serviceTitle = "联系客服"
}
