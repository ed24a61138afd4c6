package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.fundamental.download.DownloadServices
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONObject

class SaveImageApi : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        // Without params the request is declined and nothing is downloaded.
        request.params ?: return false
        val imgData = request.params.optString("imgData")
        if (imgData != null) {
            DownloadServices.service.download(imgData)
                .map(ResponseToFileMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<File> {
                    override fun accept(file: File) {
                        val result = JSONObject()
                        result.put("src", "native:${file.name}")
                        replyWithJson(FunctionType.SUCCESS, result)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(error: Throwable?) {
                        replyWithJson(FunctionType.FAILED, JSONObject())
                    }
                })
            // Acceptance is reported at once; the result reaches the page later through
            // replyWithJson, using the id kept by dispatch.
            return true
        }
        return false
    }
}
