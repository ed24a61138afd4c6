package com.netease.mail.dealer.config

import android.os.Build
import com.netease.mail.dealer.DebugFlags
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.CryptoHelper
import com.netease.mail.dealer.fundamental.util.OsUtils
import org.json.JSONObject
import java.util.HashMap

object AppConfig {

    private const val TAG = "AppConfig"
    private const val CHANNEL_KEY = "channel"
    private const val DEBUG_KEY = "debug"
    private var cachedConfig: JSONObject? = null
    /**
     * The asset is parsed at most once when it succeeds; after a failure the cache stays null, so
     * every later call reads the file again.
     */
    private fun getConfigValue(key: String): String? {
        if (cachedConfig == null) {
            try {
                val inputStream = AppUtils.getApplicationContext().assets.open("conf/AppConfig.cfg")
                val config = FileManager.readStream(inputStream, -1)
                cachedConfig = JSONObject(config)
            } catch (e: Exception) {
                LogManager.warn(TAG, "parse assets/conf/AppConfig.cfg.failed ${e.message}")
            }
        }
        // Null only when the file could not be read or parsed; a loaded file without the key
        // yields an empty string, not null.
        return cachedConfig?.optString(key)
    }

    val isDebug: Boolean?
        get() {
            return DebugFlags.debug
        }

    val platformId: String
        get() = "0"

    val channel: String
        get() = getConfigValue(CHANNEL_KEY)?: DEBUG_KEY

    val versionName: String
        get() = "1.9.1"

    val versionCode: Int
        get() = 225

    val userAgent: String
        get() {
            // Repeats versionName and versionCode as name.code, so these three values change
            // together.
            return "Dealer/Android/1.9.1.225 " + buildDeviceInfo()
        }

    fun getApiBaseUrl() = System.getProperty("dealer.api.base") ?: "https://app-api.mall.example/"

    /**
     * Entries are host plus path with no scheme; most paths appear both with and without .html,
     * and some in two casings.
     */
    fun getWhitelistPaths(): List<String> {
        return "wx.mall.example/x/sharer/goRegister.html,wx.mall.example/x/sharer/goRegister,wx.mall.example/x/sharer/goregister.html,wx.mall.example/x/sharer/goregister,wx.mall.example/x/sharer/register.html,wx.mall.example/x/sharer/register,wx.mall.example/x/mall/index.html,wx.mall.example/x/mall/index,wx.mall.example/x/find/index,wx.mall.example/x/find/index.html,wx.mall.example/x/sharer/orders,wx.mall.example/x/sharer/orders.html,wx.mall.example/x/my,wx.mall.example/x/my.html,wx.mall.example/my,wx.mall.example/my.html".split(",")
    }

    fun getWhitelistHosts(): List<String> {
        return "wx.mall.example,mall.example".split(",")
    }

    fun getMallUrl(): String {
        return DealerUtil.toFullUrl("wx.mall.example/x/mall/index")
    }

    fun getWxAppId(): String = "WX_APP_ID_PLACEHOLDER"

    /**
     * Builds "DealerD" followed by "/KEY|value" segments. HashMap order is unspecified, so segment
     * order can vary. Brand, device and OS are base64 encoded.
     */
    private fun buildDeviceInfo(): String {
        val deviceId = OsUtils.getInstallId(AppUtils.getApplicationContext())
        val items = HashMap<String, String>()

        items["DEVICE-ID"] = deviceId
        items["CHANNEL"] = channel
        items["DEVICE"] = CryptoHelper.base64("${Build.BRAND} ${Build.DEVICE}")
        items["OS"] = CryptoHelper.base64("Android ${Build.VERSION.RELEASE}")
        val header = StringBuilder("DealerD")

        items.forEach {
            header.append("/${it.key}|${it.value}")
        }

        return header.toString()
    }
}
