/*
 * Keeps dealer-wide settings in the preference store: a protocol used to complete scheme-less
 * URLs, a JSON list of short-link hosts, and a flag that turns share-link rewriting on.
 * convertShareInfo reads the flag and, when it is set, passes the link and shortUrl through
 * convertShortLink, which adds fixed tracking query parameters and the sharer id read from a
 * cookie. Reads fall back to "http", an empty list and false until saveProtocol, saveShortLinks
 * and setShortLinkEnabled have stored values.
 */
package com.netease.mail.dealer.config

import android.net.Uri
import android.text.TextUtils
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import org.json.JSONArray
import java.util.Collections

object DealerUtil {

  private const val TAG = "DealerUtil"
  private const val MODULE_NAME = "dealer"
  private const val ENTRY_URL_KEY = "INTENT_ENTRY_URL"
  private const val PROTOCOL_KEY_NAME = "PROTOCOL_KEY"
  private const val SHORT_LINK_KEY_NAME = "SHORT_LINK_KEY"
  private const val SHORT_LINK_ENABLED_KEY = "shortLinkList"

  val moduleName: String
    get() = MODULE_NAME

  fun getEntryUrlKey(): String {
    return ENTRY_URL_KEY
  }

  /**
   * Reads the "x_si" cookie for the default domain and turns null into "", so convertShortLink
   * always has a string for ts_sharerId.
   */
  fun getSharerId(): String {
    val sharerId = CookieSync.getCookieValue(CookieSync.getDefaultDomain(), "x_si")

    if (sharerId == null) {
      return ""
    } else {
      return sharerId
    }
  }

  /**
   * 保存协议字符
   */
  fun saveProtocol(protocol: String) {
    // Empty input is ignored, so a stored protocol is never blanked out.
    if (!TextUtils.isEmpty(protocol)) {
      PreferenceStoreManager.getStore().put(PROTOCOL_KEY_NAME, protocol)
    }
  }

  /**
   * 保存短链列表
   */
  fun saveShortLinks(hosts: List<String>) {
    // The list is stored as one JSON array string, replacing any earlier list; an empty list
    // stores "[]", which getShortLinks reads back as empty.
    val linkArray = JSONArray()
    hosts.forEach {
      linkArray.put(it)
    }
    PreferenceStoreManager.getStore().put(SHORT_LINK_KEY_NAME, linkArray.toString())
  }

  fun getShortLinks(): List<String> {
    val linkStr = PreferenceStoreManager.getStore().getWithDefault(SHORT_LINK_KEY_NAME, "[]")
    // Stored text that is not a valid JSON array makes JSONArray throw, and the catch then returns
    // an empty immutable list.
    try {
      val linkArray = JSONArray(linkStr)
      val linkList = ArrayList<String>()
      for (index in 0 until linkArray.length()) {
        linkList.add(linkArray.optString(index, ""))
      }
      return linkList
    } catch (e: Exception) {
      return Collections.emptyList<String>()
    }
  }

  private fun getDefaultProtocol(): String {
    val defaultValue = "http"
    return PreferenceStoreManager.getStore()
            .getWithDefault(PROTOCOL_KEY_NAME, defaultValue)
  }

  fun toFullUrl(url: String): String {
    if (url.startsWith("http://") or url.startsWith("https://")) {
      return url
    }
    return "${getDefaultProtocol()}://$url"
  }

  /**
   * Prefixing the package name keeps the action unique to this app, giving
   * "<package>.action.pushclick".
   */
  fun getPushClickAction() = "${AppUtils.getApplicationContext().packageName}.action.pushclick"

  fun getLoadUrlAction() = "${AppUtils.getApplicationContext().packageName}.action.loadurl"

  /**
   * Only convertShareInfo reads this flag.
   */
  fun setShortLinkEnabled(enabled: Boolean) {
    PreferenceStoreManager.getStore().put(SHORT_LINK_ENABLED_KEY, enabled)
  }

  private fun isShortLinkEnabled(): Boolean {
    return PreferenceStoreManager.getStore()
            .getWithDefault(SHORT_LINK_ENABLED_KEY, false)
  }

  /**
   * Null or empty input comes back unchanged, and so does a link whose host is in the stored
   * short-link list.
   */
  private fun convertShortLink(shortLink: String?): String? {
    if (shortLink.isNullOrEmpty()) {
      return shortLink
    }
    try {
      val extraParams = mapOf("ts_dealer" to "1",
              "ts_sharerId" to getSharerId(),
              "ts_share" to "1")
      val uri = Uri.parse(shortLink)
      val shortLinkHosts = getShortLinks()
      if (uri.host in shortLinkHosts) {
        LogManager.info(TAG, "no need to convert short url: $shortLink")
        return shortLink
      }

      // 判断是否已经添加
      var legal = true
      for (entry in extraParams) {
        val values = uri.getQueryParameters(entry.key)
        if (values.isNullOrEmpty()) {
          LogManager.info(TAG, "convert empty key = ${entry.key}")
          legal = false
        } else {
          loop@ for (value in values.withIndex()) {
            if (value.value != entry.value) {
              LogManager.info(TAG, "convert not equal key = ${entry.key}, " +
                      "value1 = ${value.value}, value2 = ${entry.value}")
              legal = false
              break@loop
            }
          }
        }
      }
      if (legal) {
        LogManager.info(TAG, "convert legals $shortLink to $shortLink")
        return shortLink
      }

      // The query is rebuilt with the three tracking keys first, followed by each other name with
      // its first value only. For example, "h/p?a=2&ts_share=0" with sharer "s" becomes
      // "h/p?ts_dealer=1&ts_sharerId=s&ts_share=1&a=2".
      val builder = uri.buildUpon().clearQuery()
      for (entry in extraParams) {
        builder.appendQueryParameter(entry.key, entry.value)
      }

      uri.queryParameterNames?.forEach {
        if (it !in extraParams.keys) {
          builder.appendQueryParameter(it, uri.getQueryParameter(it))
        }
      }

      val convert = builder.build()?.toString() ?: shortLink
      LogManager.info(TAG, "convert $shortLink to $convert")
      return convert
    } catch (e: Exception) {
      // Any parse or build failure is logged and the original link is returned.
      LogManager.warnWithStack(TAG, e)
      return shortLink
    }
  }

  /**
   * When the flag is off, the same instance is returned. When it is on, a new ShareInfo copies
   * every field and converts link and shortUrl.
   */
  fun convertShareInfo(shareInfo: ShareInfo): ShareInfo {
    return if (isShortLinkEnabled()) {
      ShareInfo(
              shareInfo.title,
              shareInfo.desc,
              convertShortLink(shareInfo.link),
              shareInfo.imgUrl,
              convertShortLink(shareInfo.shortUrl),
              shareInfo.copyContent,
              shareInfo.extraData,
              shareInfo.transaction
      )
    } else {
      shareInfo
    }
  }
}
