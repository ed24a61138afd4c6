/*
 * RxJava mapper that writes an HTTP response body to a new file in the private directory, named by
 * a random UUID, and returns that file.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.fundamental.util.FileUtils
import io.reactivex.functions.Function
import java.io.File
import java.util.UUID
import okhttp3.ResponseBody
import retrofit2.Response

internal object ResponseToFileMapper : Function<Response<ResponseBody>, File> {
    override fun apply(response: Response<ResponseBody>): File {
        val outPath = File(FileUtils.getPrivateDir(), UUID.randomUUID().toString()).absolutePath
        // A response with no body yields a null stream, and that null is passed to
        // FileUtils.writeStream as it stands.
        val inStream = response.body()?.byteStream()
        return FileUtils.writeStream(outPath, inStream)
    }
}
