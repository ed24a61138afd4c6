/*
 * Fluent helper for a title-less Dialog on an Activity. with() starts it, setView is optional, and
 * create() sets any content view and shows the dialog.
 */
package com.netease.mobimail.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window

/**
 * Builds a plain dialog around a view. create() also shows it.
 */
class DialogBuilder private constructor(private val activity: Activity) {
    private var view: View? = null

    companion object {
        @JvmStatic
        fun with(activity: Activity) = DialogBuilder(activity)
    }

    fun setView(view: View): DialogBuilder {
        this.view = view
        return this
    }

    fun create(): Dialog {
        val dialog = Dialog(activity)
        // The no-title feature must be requested before content is added, which is why this call
        // comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        view?.let { dialog.setContentView(it) }
        dialog.show()
        return dialog
    }
}
