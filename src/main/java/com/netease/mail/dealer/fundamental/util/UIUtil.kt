package com.netease.mail.dealer.fundamental.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast

object UIUtil {

    private var toast: Toast? = null

    @JvmStatic
    fun showToast(text: String) {
        toast = Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT).also { it.show() }
    }

    @JvmStatic
    fun cancelToast() {
        toast?.cancel()
        toast = null
    }

    /**
     * Shows a dialog with two buttons. Either button also dismisses the dialog.
     */
    @JvmStatic
    fun showTwoButtonDialog(context: Context, title: String?, content: String,
                            positiveText: String, onPositive: (Dialog) -> Unit,
                            negativeText: String, onNegative: (Dialog) -> Unit) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText) { dialog, _ -> onPositive(dialog as Dialog) }
                .setNegativeButton(negativeText) { dialog, _ -> onNegative(dialog as Dialog) }
                .show()
    }

    @JvmStatic
    fun isIntentResolvable(context: Context, intent: Intent): Boolean {
        return intent.resolveActivity(context.packageManager) != null
    }

    @JvmStatic
    fun copyText(text: String) {
        val clipboard = AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /**
     * Copies the text and tells the user so, unless silent.
     */
    @JvmStatic
    fun copyTextWithFeedback(text: String, silent: Boolean) {
        copyText(text)
        if (!silent) {
            showToast("已复制")
        }
    }

    @JvmStatic
    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens the system installer for the apk. Does nothing when the file does not exist.
     */
    @JvmStatic
    fun installApk(context: Context, apkPath: String) {
        val uri = FileUtils.getFileUriFromPath(context, apkPath) ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun dpToPx(dp: Int): Float {
        return dp * AppUtils.getContext().resources.displayMetrics.density
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Only Meizu devices have a smart bar; their Build has a static hasSmartBar() method.
     */
    @JvmStatic
    fun hasSmartBar(): Boolean {
        if (!Build.MANUFACTURER.equals("Meizu", true)) {
            return false
        }
        return try {
            Build::class.java.getMethod("hasSmartBar").invoke(null) as Boolean
        } catch (e: Exception) {
            false
        }
    }
}
