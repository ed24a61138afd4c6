/*
 * Turns a data URL into an image response without touching the network, so callers of
 * DownloadService can treat inline images like downloaded ones. Each subscription decodes the
 * base64 text after the first comma and emits one successful Retrofit response holding the bytes
 * in memory, then completes. Any failure during decoding is reported through onError instead of
 * being thrown.
 */
package com.netease.mail.dealer.fundamental.download

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import android.util.Base64
import okhttp3.MediaType
import okhttp3.ResponseBody
import retrofit2.Response

class Base64ImageDownloader: DownloadService {

    override fun download(url: String): Observable<Response<ResponseBody>> {
        return Observable.create(Base64Emitter(url))
    }

    private class Base64Emitter(private val url: String): ObservableOnSubscribe<Response<ResponseBody>> {

        override fun subscribe(it: ObservableEmitter<Response<ResponseBody>>) {
            try {
                // indexOf gives -1 when there is no comma, so splitIndex becomes 0 and the whole
                // string is decoded; for "data:image/jpeg;base64,AAAA" the comma is at 22 and
                // decoding starts at 23.
                val splitIndex = url.indexOf(",") + 1
                // "data:image/jpeg;base64,/9j/4AAQSkZJREFU...
                val data = url.substring(splitIndex, url.length)
                val array = Base64.decode(data, Base64.DEFAULT)
                // The media type is always image/png, whatever type the data URL declares.
                val resp = Response.success(ResponseBody.create(MediaType.parse("image/png"), array))
                it.onNext(resp)
                it.onComplete()
            } catch (e: Exception) {
                // Covers IllegalArgumentException from Base64.decode on malformed input as well as
                // any other decoding failure.
                it.onError(e)
            }
        }
    }

}
