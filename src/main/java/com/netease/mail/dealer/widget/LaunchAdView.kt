/*
 * Inflates the launch layout and then sizes the ad container to fill the screen left below the
 * status bar and the banner.
 */
package com.netease.mail.dealer.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.netease.mail.dealer.R
import com.netease.mail.dealer.fundamental.util.UIUtil

/**
 * 广告Banner
 */
class LaunchAdView(context: Context) : FrameLayout(context) {

  lateinit var adViewContainer: ViewGroup

  init {
    initViews(context)
  }

  private fun initViews(context: Context) {
    LayoutInflater.from(context).inflate(R.layout.view_launch, this, true)
    adViewContainer = findViewById(R.id.ad_view_layout)

    // post defers the sizing until layout has run, so the banner's measuredHeight is known by
    // then.
    adViewContainer.post {
      val bannerLayout: View = findViewById(R.id.launch_banner)
      // For example, a 1920px screen with a 72px status bar and a 300px banner leaves 1548px.
      val adViewHeight: Int = UIUtil.getScreenHeight(this@LaunchAdView.context) -
              UIUtil.getStatusBarHeight(this@LaunchAdView.context) -
              bannerLayout.measuredHeight

      val hasSmartBar = UIUtil.hasSmartBar()
      // On devices with a smart bar, another 48dp is taken off the height.
      val containerHeight = if (hasSmartBar) {
        (adViewHeight - UIUtil.dpToPx(48)).toInt()
      } else {
        adViewHeight
      }
      val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, containerHeight)
      adViewContainer.layoutParams = layoutParams
    }
  }

  fun getAdContainer(): ViewGroup {
    return adViewContainer
  }
}
