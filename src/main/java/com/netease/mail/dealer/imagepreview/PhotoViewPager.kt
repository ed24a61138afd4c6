/*
 * ViewPager whose touch interception swallows IllegalArgumentException from the base class,
 * printing the stack and returning false so the event is not intercepted.
 */
package com.netease.mail.dealer.imagepreview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class PhotoViewPager (context: Context, attrs: AttributeSet?)
    : ViewPager(context, attrs){
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var res = false
        try {
            res = super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return res
    }

}
