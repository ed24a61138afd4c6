/*
 * Headless fragment that launches the WebView file-picker intent and returns the picked URIs to
 * the waiting WebView callback. chooseFile stores the callback before starting the activity, and
 * onActivityResult delivers it and then clears it.
 */
package com.netease.mail.dealer.wxenvironment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.fragment.app.Fragment

class FileChooserFragment : Fragment() {

    private val REQUEST_CODE = 23

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Only results for request code 23 with a stored callback are handled; a cancelled or
     * data-less result delivers null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == REQUEST_CODE && filePathCallback != null) {
            var uris: Array<Uri>? = null
            if(resultCode == Activity.RESULT_OK && data != null) {
                val dataString = data.dataString
                val clipData = data.clipData
                if (clipData != null) {
                    // Multi-select results arrive through clipData; the array is prefilled with
                    // Uri.EMPTY and then overwritten item by item.
                    uris = Array(clipData.itemCount) { Uri.EMPTY }
                    for (i in 0 until clipData.itemCount) {
                        val uri = clipData.getItemAt(i).uri
                        uris[i] = uri
                    }
                }
                if (dataString != null)
                    uris = arrayOf(Uri.parse(dataString))
            }

            filePathCallback?.onReceiveValue(uris)
            filePathCallback = null
        }
    }

    fun chooseFile(filePathCallback: ValueCallback<Array<Uri>>,
                     fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        this.filePathCallback = filePathCallback
        val intent = fileChooserParams.createIntent()
        if(intent != null) {
            try {
                startActivityForResult(intent, REQUEST_CODE)
                return true
            } catch (e: Exception) {

            }
        }
        // Returns false when no intent was created or launching it threw, which tells the WebView
        // the chooser was not shown.
        return false
    }
}
