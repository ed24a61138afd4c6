/*
 * Lets the page pick an image through CropActivity and get it back as a base64 data URL. First,
 * handle asks for the storage permissions on the request's Activity. Once they are granted and
 * confirmed, doPickImage starts CropActivity for a result. Its listener then reads the returned
 * file, encodes it and replies. The page's "userInfo" is echoed in every reply, whether it
 * succeeds or fails.
 */
package com.netease.mail.dealer.bridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.netease.mail.dealer.activity.CropActivity
import com.netease.mail.dealer.config.ActivityResultUtil
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.FileUtils
import com.netease.mail.dealer.fundamental.util.PermissionUtils
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject
import java.io.File
import java.net.URI

class PickImageHandler : HybridApi() {

    override fun handle(request: HybridRequest): Boolean {
        // Returns true as soon as permissions are requested; the image reply comes later.
        val json = request.params ?: return false

        requestPermissions(request, {
            doPickImage(request, json)
        }, {
        })

        return true
    }

    private fun doPickImage(request: HybridRequest, json: JSONObject) {
        val userInfo = json.optString("userInfo") ?: ""
        // maxSize defaults to 2000 when absent and is passed to CropActivity as the crop size.
        val maxSize = json.optLong("maxSize", 2000)
        val intent = Intent()
        intent.putExtra(CropActivity.ARG_CROP_SIZE, maxSize)
        intent.putExtra(CropActivity.ARG_CROP_QUALITY, 1)
        intent.setClass(request.context, CropActivity::class.java)

        val result = JSONObject()
        result.put("userInfo", userInfo)

        ActivityResultUtil.startActivityForResult(request.context, 13, intent, object : ActivityResultUtil.OnActivityResultListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        val uri = data?.data
                        val file: File = File(URI(uri.toString()))
                        // File(URI) accepts only a file: URI. A null result, another scheme or a
                        // read error lands in the catch and replies FAILED. The data URL always
                        // uses the image/png prefix.
                        result.put("image", "data:image/png;base64,${Base64.encodeToString(FileUtils.readBytes(file.absolutePath, -1), Base64.DEFAULT)}")
                        replyWithJson(FunctionType.SUCCESS, result)
                    } catch (e: Exception) {
                        replyWithJson(FunctionType.FAILED, result)
                    }
                } else {
                    // A crop that does not return RESULT_OK replies FAILED, carrying only
                    // userInfo.
                    replyWithJson(FunctionType.FAILED, result)
                }
            }
        })
    }

    private fun requestPermissions(hybridRequest: HybridRequest, onGranted: () -> Unit, onFail: () -> Unit) {
        // The request context must be an Activity, or this cast throws.
        val activity: Activity = hybridRequest.context as Activity
        val rxPermission = RxPermissions(activity)
        rxPermission.request(*permissions.toTypedArray()).subscribe { grantedAll ->
            if (grantedAll) {
                // After RxPermissions reports that everything is granted, the list is checked
                // again against the app context. If that check fails, neither callback runs.
                if (PermissionUtils.hasAllPermissions(AppUtils.getContext(), permissions)) {
                    onGranted()
                }
            } else {
                onFail()
            }
        }
    }

    /**
     * Read and write external storage are requested together.
     */
    private val permissions: List<String> = StoragePermissionList()

    private class StoragePermissionList : ArrayList<String>() {

        init {
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

}
