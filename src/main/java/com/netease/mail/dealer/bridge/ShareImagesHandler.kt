/*
 * Shares a list of image URLs with a caption to WeChat. A "type" of "message" sends them to a
 * conversation; any other type sends them to the circle destination. The list is trimmed to that
 * destination's limit, and its size decides between single-image and multi-image sharing. The
 * share client reports each stage through a LoadCallback that relays it back to the page.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.wxenvironment.WeChatShareClient
import com.netease.mail.dealer.wxenvironment.callback.LoadCallback
import com.netease.mail.dealer.wxenvironment.model.ImageCaption
import com.netease.mail.dealer.wxenvironment.model.ImageList
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import org.json.JSONArray
import org.json.JSONObject

class ShareImagesHandler : HybridApi() {

  /**
   * Int.MAX_VALUE leaves conversation shares effectively unlimited.
   */
  private val maxConversationImages = Int.MAX_VALUE
  private val maxCircleImages = 9

  override fun handle(request: HybridRequest): Boolean {
    val body = request.params() ?: return false

    val destination =
        if ("message" == body.optString("type")) ShareDestination.CONVERSATION
        else ShareDestination.CIRCLE

    val threshold =
        if (destination == ShareDestination.CONVERSATION) maxConversationImages
        else maxCircleImages

    val description = body.optString("description")
    val images = ArrayList<String>()
    val urls = body.optJSONArray("imgUrls") ?: JSONArray()
    // Example: 12 URLs sent to the circle give max 9, so only the first 9 are taken.
    val max = if (urls.length() < threshold) urls.length() else threshold

    for (i in 0 until max) {
      urls.optString(i)?.let(images::add)
    }

    val loader = object: LoadCallback {
      override fun onStart() {
        // The start of loading is reported to the page as a "finish" function call with an empty
        // JSON object.
        replyFunction("finish", JSONObject().toString())
      }

      override fun onSuccess() {
        replyWithJson(FunctionType.SUCCESS, JSONObject())
      }

      override fun onFailure() {
        replyWithJson(FunctionType.FAILED, JSONObject())
      }
    }

    when {
      // An empty or absent imgUrls array fails at once, without calling the share client.
      images.size < 1 -> {
        replyWithJson(FunctionType.FAILED, JSONObject())
      }
      images.size == 1 -> {
        WeChatShareClient.getInstance()
            .shareSingleImage(
                destination, ImageCaption(images[0], description), loader)
      }
      else -> {
        WeChatShareClient.getInstance()
            .shareMultipleImages(
                destination, ImageList(images, description), loader)
      }
    }

    return true
  }
}
