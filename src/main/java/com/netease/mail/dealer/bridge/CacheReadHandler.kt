/*
 * Reads values for a JSON array of keys from the same preference store that CacheWriteHandler
 * fills. It replies with one JSON object that maps each key to its value. Strings carrying one of
 * CacheWriteHandler's prefixes are turned back into a JSONObject or JSONArray, so the page gets
 * back the structure it saved.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.fundamental.preferences.PreferenceStore
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.config.UrlConfig
import org.json.JSONArray
import org.json.JSONObject

class CacheReadHandler : HybridApi() {

  private val cache: PreferenceStore = PreferenceStoreManager.getStore(UrlConfig.cacheName())

  override fun handle(request: HybridRequest): Boolean {
    val params = request.params() ?: return false
    // Without a "key" array, the request counts as handled but no reply is sent.
    val keys = params.optJSONArray("key") ?: return true

    val data = JSONObject()
    (0 until keys.length()).forEach { i ->
      val key = keys.optString(i)
      if (key.isNotEmpty()) {
        // Empty keys and keys with no stored value are left out of the reply rather than mapped to
        // null.
        cache.getRaw(key)?.let { raw ->
          // values saved with a JSON prefix are restored as JSON
          if (raw is String) {
            // Example: the stored string DEALER_JSON_OBJECT{"a":1} loses its prefix and is parsed
            // into the object {"a":1}.
            if (raw.startsWith(CacheWriteHandler.objectPrefix)) {
              val j = raw.substring(CacheWriteHandler.objectPrefix.length)
              data.put(key, JSONObject(j))
            } else if (raw.startsWith(CacheWriteHandler.arrayPrefix)) {
              val j = raw.substring(CacheWriteHandler.arrayPrefix.length)
              data.put(key, JSONArray(j))
            } else {
              data.put(key, raw)
            }
          } else {
            data.put(key, raw)
          }
        }
      }
    }

    replyWithJson(FunctionType.NORMAL, data)
    return true
  }
}
