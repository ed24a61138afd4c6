/*
 * Holds process-wide settings for the in-app web environment and checks URLs against lists read
 * from the preference store. The scheme list is parsed from the store on every call. The
 * special-URL and mall-path lists are parsed once and kept in private fields that nothing here
 * resets, so later store changes are not picked up. Each check catches exceptions and returns
 * false, except the mall check, which falls back to one fixed host-plus-path.
 */
package com.netease.mail.dealer.wxenvironment

import android.graphics.Bitmap
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import org.json.JSONArray
import java.net.URI

object WxEnvironmentConfig {
    private const val WHITE_SCHEME_KEY = "WHITE_SCHEME_KEY"
    private const val SPECIAL_URL_KEY = "SPECIAL_URL_KEY"
    private const val SHOW_NOTIFICATIONBTN_KEY = "SHOW_NOTIFICATIONBTN_KEY"
    /**
     * Used when the store holds no scheme list; it is serialized so it parses the same way a
     * stored value does.
     */
    private val DEFAULT_SCHEMES = JSONArray().put("weixin").put("yanxuan").put("kaola").put("alipays").put("alipay")
            .put("neteaseepay").put("epay163").put("mailmaster").toString()

    var pathWhiteList: List<String>? = null

    var hostWhiteList: List<String>? = null

    var shareBitmap: Bitmap? = null

    var wxAppId: String? = null

    var userAgent: String? = null

    var isDebug = false

    var notificationUrl: String? = null

    fun isWhiteScheme(scheme: String): Boolean {
        try {
            // Each entry is compared exactly with the scheme, so the caller must pass it in
            // lowercase. A non-string entry never matches, and JSON that cannot be parsed gives
            // false.
            val schemeSet = JSONArray(PreferenceStoreManager.getStore().getString(WHITE_SCHEME_KEY, DEFAULT_SCHEMES))
            for (i in 0 until schemeSet.length()) {
                if (schemeSet.get(i) == scheme) {
                    return true
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    fun whiteSchemeKey(): String {
        return WHITE_SCHEME_KEY
    }

    fun specialUrlKey(): String {
        return SPECIAL_URL_KEY
    }

    fun notificationBtnKey(): String {
        return SHOW_NOTIFICATIONBTN_KEY;
    }

    fun isTs163Host(host: String?): Boolean {
        return host?.contains("ts.163.com") ?: false
    }

    private var specialUrls: JSONArray? = null

    fun isSpecialUrl(url: String): Boolean {
        try {
            // An empty list is never cached, so the store is read again on each call until it
            // holds entries.
            if (specialUrls == null) {
                val jsonStr = PreferenceStoreManager.getStore().getString(SPECIAL_URL_KEY, "[]")
                if ("[]" != jsonStr) {
                    specialUrls = JSONArray(jsonStr)
                }
            }
            val urls = specialUrls ?: JSONArray()
            for (i in 0 until urls.length()) {
                if (url.startsWith("http://" + urls.optString(i)) ||
                        url.startsWith("https://" + urls.optString(i))) {
                    return true
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    private var mallPaths: JSONArray? = null

    fun isMallUri(uri: URI): Boolean {
        try {
            if (mallPaths == null) {
                val json = PreferenceStoreManager.getStore().getString(SHOW_NOTIFICATIONBTN_KEY, "")
                // With nothing stored, only the built-in mall page matches, and nothing is cached.
                if (json.isNullOrEmpty()) {
                    return "wx.ts.163.com/x/mall/index" == "${uri.host}${uri.path?.removeSuffix("/")}"
                }
                mallPaths = JSONArray(json)
            }
            val paths = mallPaths ?: JSONArray()
            for (i in 0 until paths.length()) {
                if (paths.optString(i) == "${uri.host}${uri.path?.removeSuffix("/")}") {
                    return true
                }
            }
        } catch (e: Exception) {
            return "wx.ts.163.com/x/mall/index" == "${uri.host}${uri.path?.removeSuffix("/")}"
        }
        return false
    }

}
