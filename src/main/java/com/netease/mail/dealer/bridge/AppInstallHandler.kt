/*
 * Handles an install request from the hybrid page in one of two ways. It either opens an update
 * URL, or installs an APK already downloaded to the update directory after checking the file's MD5
 * against the requested value. The file is deleted when that check fails.
 */
package com.netease.mail.dealer.bridge

import android.app.Activity
import android.text.TextUtils
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.config.FileManager
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.CodecUtils
import com.netease.mail.dealer.fundamental.util.UIUtil
import java.io.File

class AppInstallHandler : HybridApi() {

  private val tag = "TuishouInstallApp"

  override fun handle(request: HybridRequest): Boolean {
    val body = request.params() ?: return false

    val needForceUpdate = body.optBoolean("needForceUpdate")
    val updateUrl = body.optString("updateUrl")
    val apkMd5 = body.optString("apkMd5")

    // A forced update skips the local file entirely, and the request context must be an Activity
    // here.
    if (needForceUpdate) {
      UIUtil.openUrl(request.context() as Activity, updateUrl)
    } else if (!isPlainFileName(apkMd5)) {
      LogManager.error(tag, "apk md5 not valid")
    } else {
      File(FileManager.getUpdateDirPath() + apkMd5 + ".apk").let {
        if (it.exists() and TextUtils.equals(CodecUtils.md5(it), apkMd5)) {
          UIUtil.installApk(request.context(), it.absolutePath)
        } else {
          LogManager.error(tag, "apk md5 not equals")
          //删除文件
          it.delete()
        }
      }
    }

    return true
  }

  /**
   * True when name has no '/', '\\', platform separator or NUL, so the built path names a file
   * directly inside the update directory.
   */
  private fun isPlainFileName(name: String): Boolean {
    return name.indexOf('/') < 0 && name.indexOf('\\') < 0 &&
        name.indexOf(File.separatorChar) < 0 && name.indexOf('\u0000') < 0
  }
}
