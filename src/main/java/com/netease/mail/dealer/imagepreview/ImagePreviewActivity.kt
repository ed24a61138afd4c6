/*
 * Shows a swipeable set of images from URLs passed in the intent, opening on the page of the
 * selected URL. The list comes from the IMAGE_URLS_KEY extra; if it is missing or empty, the
 * CURRENT_URL_KEY extra becomes a one-item list, and with neither the activity finishes at once.
 */
package com.netease.mail.dealer.imagepreview

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.netease.mail.dealer.fundamental.log.LogManager
import kotlin.math.max

class ImagePreviewActivity : AppCompatActivity() {
    companion object {
        private val TAG = "ImagePreviewActivity"
        private val IMAGE_URLS_KEY = "url_images"
        private val CURRENT_URL_KEY = "current_url"

        /**
         * Callers use these to build the launching intent with matching extra names.
         */
        fun getImageUrlsKey() = IMAGE_URLS_KEY
        fun getCurrentUrlKey() = CURRENT_URL_KEY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        var imgUrls: List<String> = intent.getStringArrayListExtra(IMAGE_URLS_KEY)?: mutableListOf()
        val currentUrl = intent.getStringExtra(CURRENT_URL_KEY)
        if (imgUrls.isEmpty()) {
            LogManager.info(TAG, "imgUrls is empty")
            if (TextUtils.isEmpty(currentUrl)) {
                LogManager.info(TAG, "currentUrl is empty")
                finish()
                return
            }
            imgUrls = listOf(currentUrl!!)
        }
        val adapter = ImageViewAdapter(this, imgUrls)
        val photoViewPager = findViewById<ViewPager>(R.id.photoViewPager)
        photoViewPager.adapter = adapter
        photoViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // indexOf gives -1 when the current URL is null or not in the list, and max clamps that to
        // the first page; e.g. list [a, b, c] with current c opens page 2.
        val index = imgUrls.indexOf(currentUrl)
        photoViewPager.currentItem = max(0, index)
    }
}
