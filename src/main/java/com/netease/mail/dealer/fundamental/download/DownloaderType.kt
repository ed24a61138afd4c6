/*
 * Selects which DownloadService instance DownloadServices.forType returns.
 */
package com.netease.mail.dealer.fundamental.download

enum class DownloaderType {
    HTTP, BASE64, NATIVE
}
