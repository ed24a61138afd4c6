/*
 * Pager adapter that inflates one image page per URL and loads it with Glide. The inflated view
 * itself is the key object, so isViewFromObject compares it with the page and destroyItem removes
 * it from the container.
 */
package com.netease.mail.dealer.imagepreview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

class ImageViewAdapter(
        private val context: Activity,
        private val picUrls: List<String>
) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(context, R.layout.pager_item_image_view, null)
        val primeView = view.findViewById<ImageView>(R.id.pv_show_image)

        val url = picUrls[position]
        Glide.with(context)
                .load(url)
                .into(primeView)

        // The page must be attached here, because PagerAdapter leaves adding views to
        // instantiateItem.
        container.addView(view)

        return view
    }

    override fun getCount() = picUrls.size

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

}
