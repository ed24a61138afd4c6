/*
 * Builds the share dialog and the save-picture dialog from layouts, wiring each button to a
 * listener that reports the choice and then dismisses the dialog. The share dialog maps four
 * button ids to destinations and hides buttons whose destination is not requested. One listener
 * instance serves all four share buttons.
 */
package com.netease.mail.dealer.wxenvironment

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mobimail.widget.DialogBuilder

object WxShareDialog {

    private class ShareClickListener(private val map: Map<Int, ShareDestination>,
            private val callback: (ShareDestination) -> Unit,
            private val dialog : Dialog) : View.OnClickListener {

        override fun onClick(view: View) {
            // Looks up the destination by the clicked view's id; an unmapped id skips the callback
            // but still dismisses the dialog.
            map[view.id]?.let {
                callback(it)
            }
            dialog.dismiss()
        }
    }

    fun showShareDialog(activity: Activity,
            callback: (ShareDestination) -> Unit,
            types: Set<ShareDestination>) {
        val view = LayoutInflater.from(activity).inflate(R.layout.view_share, null)
        val map = mapOf(R.id.weixin to ShareDestination.CONVERSATION,
                R.id.circle to ShareDestination.CIRCLE,
                R.id.program to ShareDestination.PROGRAM,
                R.id.copy to ShareDestination.CLIPBOARD)
        val dialog = DialogBuilder.with(activity)
                .setView(view)
                .create()
        val listener = ShareClickListener(map, callback, dialog)

        map.keys.forEach {
            view.findViewById<View>(it).apply {
                val type = map[it]
                // Buttons whose destination is not in types are GONE, so an empty set leaves no
                // visible choices.
                visibility = if (types.contains(type)) View.VISIBLE else View.GONE
                setOnClickListener(listener)
            }
        }
    }

    private class SavePicClickListener(private val callback: () -> Unit, private val dialog : Dialog) : View.OnClickListener {

        override fun onClick(view: View) {
            // The callback runs before the dismiss, the same order as in the share listener.
            callback()
            dialog.dismiss()
        }
    }

    fun showSavePicDialog(activity: Activity, callback: () -> Unit) {
        val view = LayoutInflater.from(activity).inflate(R.layout.view_save_pic, null)
        val dialog = DialogBuilder.with(activity)
                .setView(view)
                .create()
        view.findViewById<Button>(R.id.wx_save_pic_btn).setOnClickListener(SavePicClickListener(callback, dialog))
    }
}
