/*
 * Adapts Glide to Unicorn's image-loader interface. loadImage asks Glide, with the application
 * context, for a bitmap of the URL sized to width by height. A private target passes the result or
 * the failure to the listener asynchronously, and the listener may be null.
 */
package com.netease.mail.dealer.unicorn

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

class GlideImageLoader : UnicornImageLoader {

    override fun loadImage(url: String, width: Int, height: Int, listener: ImageLoaderListener?) {
        Glide.with(AppUtils.getApplicationContext())
                .load(url)
                .asBitmap()
                .into(ImageLoadTarget(listener, width, height, width, height))
    }

    override fun loadImageSync(url: String?, width: Int, height: Int): Bitmap? {
        return null
    }

    private class ImageLoadTarget(private val listener: ImageLoaderListener?,
                                  private val width: Int,
                                  private val height: Int,
                                  overrideWidth: Int,
                                  overrideHeight: Int) : SimpleTarget<Bitmap>(overrideWidth, overrideHeight) {

        /**
         * A null bitmap is dropped, so in that case the listener gets neither onLoadComplete nor
         * onLoadFailed.
         */
        override fun onResourceReady(bitmap: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
            if (listener != null && bitmap != null) {
                listener.onLoadComplete(bitmap)
            }
        }

        override fun onLoadFailed(e: Exception?, drawable: Drawable?) {
            listener?.onLoadFailed(e)
        }
    }
}
