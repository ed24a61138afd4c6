/*
 * Chooses a downloader by URL prefix: "data:image/" (case-insensitive) goes to base64 decoding,
 * "native:" (case-sensitive) goes to a private-file read, and anything else goes to HTTP.
 */
package com.netease.mail.dealer.fundamental.download

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

class DownloadServiceImpl: DownloadService {

    override fun download(url: String): Observable<Response<ResponseBody>> {
        return if (url.startsWith("data:image/", true)) {
            DownloadServices.forType(DownloaderType.BASE64).download(url)
        } else if (url.startsWith("native:")) {
            DownloadServices.forType(DownloaderType.NATIVE).download(url)
        } else {
            DownloadServices.forType(DownloaderType.HTTP).download(url)
        }
    }

}
