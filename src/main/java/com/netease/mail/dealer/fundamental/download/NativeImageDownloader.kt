/*
 * Serves files from the app's private directory for "native:" URLs as image responses. The part of
 * the URL after the first seven characters is resolved against FileUtils.getPrivateDir. The result
 * is canonicalized and rejected unless it lies strictly inside that directory. The file must also
 * exist. It is then opened as a buffered Okio source and wrapped in a successful Retrofit response
 * with the file's length. All failures are delivered through onError.
 */
package com.netease.mail.dealer.fundamental.download

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import com.netease.mail.dealer.fundamental.util.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Okio
import retrofit2.Response

class NativeImageDownloader: DownloadService  {

    override fun download(url: String): Observable<Response<ResponseBody>> {
        return Observable.create(NativeEmitter(url))
    }

    private class NativeEmitter(private val url: String): ObservableOnSubscribe<Response<ResponseBody>> {

        override fun subscribe(it: ObservableEmitter<Response<ResponseBody>>) {
            try {
                // Canonicalizing the base resolves symlinks and "..", so the prefix check below
                // compares like with like.
                val baseDir = File(FileUtils.getPrivateDir(), "").canonicalFile
                val file = File(FileUtils.getPrivateDir(), url.substring("native:".length))
                // The trailing separator requires a child path: "native:../x" canonicalizes
                // outside the base and an empty remainder resolves to the base itself, and both
                // are rejected.
                if (!file.canonicalPath.startsWith(baseDir.path + File.separator)) {
                    throw FileNotFoundException("can.t find file: ${file.absoluteFile}")
                }
                if (!file.exists()) {
                    throw FileNotFoundException("can.t find file: ${file.absoluteFile}")
                }

                // The open stream belongs to the response body, so it stays open until the
                // consumer reads or closes that body.
                val source = Okio.buffer(Okio.source(FileInputStream(file)))
                // The media type is always image/png regardless of the file's contents.
                val resp = Response.success(ResponseBody.create(MediaType.parse("image/png"), file.length(), source))
                it.onNext(resp)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }
}
