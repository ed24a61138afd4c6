/*
 * Selects which preconfigured OkHttp client HttpClients.getClient returns.
 */
package com.netease.mail.dealer.net

enum class ClientType {
    NORMAL, APP_PRIVATE, DC_STATISTICS, DEV
}
