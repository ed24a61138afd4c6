/*
 * RxJava map step that streams a Retrofit response body to the fixed path given at construction
 * and returns what FileUtils.writeStream gives back for it.
 */
package com.netease.mail.dealer.wxenvironment

import com.netease.mail.dealer.fundamental.util.FileUtils
import io.reactivex.functions.Function
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

internal class FileSaveMapper(private val filePath: String): Function<Response<ResponseBody>, File>{
    override fun apply(response: Response<ResponseBody>): File? {
        return FileUtils.writeStream(filePath, response.body()?.byteStream())
    }
}
