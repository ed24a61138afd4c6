/*
 * Declares the raw download call and builds a cached fetch on top of it. getOrDownload names the
 * cache file after the MD5 of the URL inside the app cache directory. It first checks for that
 * file and otherwise downloads and writes it. The cache step either emits the existing file or
 * completes empty. concat subscribes to the download only after the cache step completes, and
 * firstOrError stops after the first file, so a cache hit never starts a request. Both steps must
 * derive the same file name, or cached entries are never found.
 */
package com.netease.mail.dealer.fundamental.download

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import android.accounts.NetworkErrorException
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.CodecUtils
import com.netease.mail.dealer.fundamental.util.FileUtils
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadService {

    @GET
    fun download(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getOrDownload(@Url url: String): Observable<File> {
        val onCache = Observable.create(object : ObservableOnSubscribe<File> {
            override fun subscribe(it: ObservableEmitter<File>) {
                try {
                    val dst = File(AppUtils.getApplicationContext().cacheDir, CodecUtils.md5(url))
                    if (dst.exists() && dst.isFile) {
                        it.onNext(dst)
                        it.onComplete()
                    } else {
                        // Completing without an item lets concat fall through to the download.
                        it.onComplete()
                    }
                } catch (e: Exception) {
                    it.onError(e)
                }
            }
        })

        val onDownload = download(url).map(object : Function<Response<ResponseBody>, File> {
            override fun apply(it: Response<ResponseBody>): File {
                val dst = File(AppUtils.getApplicationContext().cacheDir, CodecUtils.md5(url))
                // Any earlier entry is removed before the status check, so a failed response also
                // leaves no file under that name.
                if (dst.exists()) {
                    dst.delete()
                }

                if (!it.isSuccessful) {
                    // Throwing inside map turns a non-2xx status into an onError for the
                    // subscriber.
                    throw NetworkErrorException("unexpected code ${it.code()}")
                }

                val path = dst.absolutePath
                // The body may be null, in which case null is handed to FileUtils.writeStream.
                return FileUtils.writeStream(path, it.body()?.byteStream())
            }
        })

        return Observable.concat(onCache, onDownload).firstOrError().toObservable()
    }

}
