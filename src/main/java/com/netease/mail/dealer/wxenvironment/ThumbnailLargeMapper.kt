/*
 * RxJava map step that decodes a response into a Bitmap through BitmapUtils.decodeResponse with
 * 128, where ThumbnailSmallMapper passes 32; WeChatShareClient uses it for mini-program card
 * images.
 */
package com.netease.mail.dealer.wxenvironment

import android.graphics.Bitmap
import com.netease.mail.dealer.fundamental.util.BitmapUtils
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

internal object ThumbnailLargeMapper : Function<Response<ResponseBody>, Bitmap>{
    override fun apply(response: Response<ResponseBody>): Bitmap? {
        return BitmapUtils.decodeResponse(response, 128)
    }
}
