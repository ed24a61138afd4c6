/*
 * Handles a hybrid request to preview images: it copies each entry of the request's "urls" array
 * into a list and starts ImagePreviewActivity with that list and the "current" value as extras.
 */
package com.netease.mail.dealer.wxenvironment.handlers

import android.content.Intent
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.imagepreview.ImagePreviewActivity

class ImagePreviewHandler : HybridApi() {
    override fun handle(request: HybridRequest): Boolean {
        val intent = Intent(request.context, ImagePreviewActivity::class.java)
        request.params?.let {json ->
            val urls = json.optJSONArray("urls") ?: return@let
            val imageUrls = ArrayList<String>()
            var i = 0
            while (i < urls.length()) {
                val item = urls.optString(i)
                imageUrls.add(item)
                i++
            }
            val current = json.optString("current")
            intent.putStringArrayListExtra(ImagePreviewActivity.getImageUrlsKey(), imageUrls)
            intent.putExtra(ImagePreviewActivity.getCurrentUrlKey(), current)
            request.context.startActivity(intent)
        }
        return true
    }
}
