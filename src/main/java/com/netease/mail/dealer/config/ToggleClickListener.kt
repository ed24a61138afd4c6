/*
 * Routes clicks on one TextView to either a native or a web listener, chosen by whichever setter
 * ran last. The constructor registers the instance as the view's click listener, so no separate
 * wiring is needed.
 */
package com.netease.mail.dealer.config

import android.view.View
import android.widget.TextView

class ToggleClickListener(
        private val textView: TextView,
        private val nativeListener: View.OnClickListener,
        private val webListener: View.OnClickListener
) : View.OnClickListener {

    private var useWebListener = false

    init {
        textView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (useWebListener) {
            webListener.onClick(v)
            return
        }

        nativeListener.onClick(v)
    }

    fun setWebText(text: String, visible: Boolean) {
        useWebListener = true
        textView.text = text
        textView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Visibility stays as the last setWebText call left it.
     */
    fun setNativeText(text: String) {
        useWebListener = false
        textView.text = text
    }
}
