/*
 * Shows a full-screen launch ad in a parent view and reports the outcome to LaunchAdCallback,
 * racing the ad load against a timeout. loadAd arms a timeout message, then asks
 * LaunchAdRepository for the ad and its downloaded image. If the image arrives first, the timeout
 * is cancelled, the ad view is added to the parent and a delayed show message is queued, which a
 * skip or click cancels. If the timeout fires first, timedOut is set and the late result is
 * ignored.
 */
package com.netease.mail.dealer.ad

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.netease.mail.dealer.ad.api.LaunchAdApi
import com.netease.mail.dealer.ad.bean.LaunchAdBean
import com.netease.mail.dealer.ad.repository.LaunchAdRepository
import com.netease.mail.dealer.fundamental.log.LogManager
import retrofit2.Retrofit

class LaunchAdFactory(
    private var viewParent: ViewGroup,
    private var retrofit: Retrofit,
    private var callback: LaunchAdCallback,
    private val timeoutMillis: Int) {

    companion object {
        val TAG: String = "LaunchAdFactory"

    }

    val msgShowAd: Int = 1
    val msgTimeout: Int = 2
    private val handler: Handler = LaunchHandler(Looper.getMainLooper())
    /**
     * Set only by the timeout message; once it is true, a late ad or error does not call back
     * again.
     */
    private var timedOut = false

    fun loadAd() {
        // Armed before the request, so network and download time both count against timeoutMillis.
        handler.sendEmptyMessageDelayed(msgTimeout, timeoutMillis.toLong())
        val api = retrofit.create(LaunchAdApi::class.java)
        val repository = LaunchAdRepository(api)
        repository.loadEffectiveAd(success = { pair -> pair?.apply {
            // A missing image file leaves the timeout pending, so the flow then ends through
            // onAdFinished(true).
            if (second.exists() && !timedOut) {
                handler.removeMessages(msgTimeout)
                val adView = LayoutInflater.from(viewParent.context).inflate(R.layout.launch_ad_view, null)
                val adViewLayoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                adView.layoutParams = adViewLayoutParams
                viewParent.addView(adView)
                val skipView = adView.findViewById<View>(R.id.ad_skip)
                val imgView = adView.findViewById<ImageView>(R.id.ad_img)
                val bitmap = BitmapFactory.decodeFile(second.absolutePath)
                imgView.setImageBitmap(bitmap)
                skipView.visibility = View.VISIBLE
                // Removing msgShowAd stops the delayed onAdShow, so a skip or click replaces it
                // rather than following it.
                skipView.setOnClickListener { handler.removeMessages(msgShowAd); callback.onAdSkip(first) }
                if (first.clickable()) imgView.setOnClickListener { handler.removeMessages(msgShowAd); callback.onAdClicked(first) }
                // onAdShow arrives only after displayTime seconds pass with no skip or click; for
                // example, displayTime 3 gives a 3000 ms delay, and the bean travels as msg.obj.
                handler.sendMessageDelayed(
                        Message.obtain(handler, msgShowAd, first),
                        (first.displayTime * 1000).toLong())
            }
        }}, error = { t ->
            LogManager.warnWithStack(TAG, t)
            handler.removeMessages(msgTimeout)
            if (!timedOut) callback.onAdFinished(false)
        })
        // Runs independently of the ad request and its result.
        repository.preloadPics()
    }

    /**
     * Runs on the main looper, so callbacks and the timedOut flag share one thread with the view
     * code.
     */
    inner class LaunchHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                msgShowAd -> {
                    callback.onAdShow(msg.obj as LaunchAdBean)
                }
                msgTimeout -> {
                    // Set before the callback, so a result that arrives afterwards is dropped by
                    // the timedOut checks in loadAd.
                    timedOut = true
                    LogManager.info(TAG, "no ad because of time out")
                    callback.onAdFinished(true)
                }
                else -> super.handleMessage(msg)
            }
        }
    }
}
