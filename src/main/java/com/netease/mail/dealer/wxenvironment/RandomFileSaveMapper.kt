/*
 * Works like FileSaveMapper but picks the file name itself: the directory string plus
 * Math.random() plus .png, so a directory of /cache/x/ gives a name such as /cache/x/0.731....png,
 * and the directory must end with a separator.
 */
package com.netease.mail.dealer.wxenvironment

import com.netease.mail.dealer.fundamental.util.FileUtils
import io.reactivex.functions.Function
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Response

internal class RandomFileSaveMapper(private val directory: String): Function<Response<ResponseBody>, File>{
    override fun apply(response: Response<ResponseBody>): File? {
        val filePath = directory + Math.random() + ".png"
        return FileUtils.writeStream(filePath, response.body()?.byteStream())
    }
}
