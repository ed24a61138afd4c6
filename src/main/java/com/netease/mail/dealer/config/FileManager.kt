package com.netease.mail.dealer.config

import android.os.Environment
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.FileUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object FileManager {

  private const val TAG = "FileManager"
  private const val VENDOR_DIR_NAME = "Acme"
  private const val CRASH_DIR_SUFFIX = ".crash"
  private const val CRASH_LOG_FILE_NAME = "crash.log"
  private const val APP_LOG_FILE_NAME = "app.log"
  private const val PIC_RETAINED_DIR_NAME = "pic_retained"
  private const val UPDATE_DIR_NAME = "update"
  private const val UPDATE_APK_FILE_NAME = "update.apk"
  private const val CACHE_DIR_SUFFIX = ".cache"

  fun isExternalStorageMounted(): Boolean {
    return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
  }

  /**
   * @return 获取主目录
   */
  fun getBasePath(): String {
    // With external storage mounted, the base is <external files dir>/Acme/Dealer/ and it is
    // created. Otherwise it is the internal filesDir path with a trailing "/".
    val basePath: String = if (isExternalStorageMounted()) {
      val baseDir = "${AppUtils.getApplicationContext().getExternalFilesDir(null)?.absolutePath}" +
              "/${VENDOR_DIR_NAME}/Dealer/"
      ensurePath(baseDir)
      baseDir
    } else {
      AppUtils.getApplicationContext().filesDir?.absolutePath!! + "/"
    }
    return basePath
  }

  /**
   * Synchronized so that concurrent callers do not race while creating the same directory.
   */
  @Synchronized
  private fun ensurePath(path: String): String {
    return FileUtils.ensureDirectory(path)
  }

  /**
   * @return 获取Crash目录
   */
  private fun getCrashDir(): String {
    val dir = getBasePath() + CRASH_DIR_SUFFIX + "/"
    ensurePath(dir)
    return dir
  }

  /**
   * @return 获取Crash Log的输出路径
   */
  fun getCrashLogPath(): String {
    return getCrashDir() + CRASH_LOG_FILE_NAME
  }

  /**
   * @return 获取Log路径
   */
  fun getAppLogPath(): String {
    return getBasePath() + APP_LOG_FILE_NAME
  }

  /**
   * @return 获取下载更新路径
   */
  fun getUpdateDirPath(): String {
    val dir = getBasePath() + UPDATE_DIR_NAME + File.separator
    // Returns the path given back by ensureDirectory rather than dir itself.
    return ensurePath(dir)
  }

  @Throws(IOException::class)
  fun readStream(inputStream: InputStream, readLength: Int): String {
    // A readLength of -1 reads to the end of the stream; otherwise reads go on until readLength
    // bytes or the end. The bytes read are decoded as UTF-8.
    if (-1 == readLength) {
      return kotlin.text.String(inputStream.readBytes(), Charset.forName("UTF-8"))
    }
    val buffer = ByteArray(readLength)
    var read = 0
    while (read < readLength) {
      val count = inputStream.read(buffer, read, readLength - read)
      if (count < 0) break
      read += count
    }

    return kotlin.text.String(buffer, 0, read, Charset.forName("UTF-8"))
  }
}
