/*
 * Stores every top-level entry of the request params in a shared preference store under its own
 * key. Nested objects and arrays are saved as their JSON text behind a marker prefix, which
 * CacheReadHandler checks to rebuild them. Other values are stored as given.
 */
package com.netease.mail.dealer.bridge

import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.preferences.PreferenceStore
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import org.json.JSONArray
import org.json.JSONObject

class CacheWriteHandler : HybridApi() {

  /**
   * The prefixes are private constants, exposed read-only so that the reader matches the exact
   * same markers.
   */
  companion object CacheWriteCompanion {
    private const val OBJECT_PREFIX = "DEALER_JSON_OBJECT"
    private const val ARRAY_PREFIX = "DEALER_JSON_ARRAY"

    // for CacheReadHandler
    val objectPrefix: String
      get() = OBJECT_PREFIX

    val arrayPrefix: String
      get() = ARRAY_PREFIX
  }

  private val cache: PreferenceStore = PreferenceStoreManager.getStore(UrlConfig.cacheName())

  override fun handle(request: HybridRequest): Boolean {
    val params = request.params() ?: return false
    params.keys()?.forEach { key ->
      if (key.isNotEmpty()) {
        // Example: {"list":[1,2]} is stored under "list" as DEALER_JSON_ARRAY[1,2].
        params.get(key)?.let { value ->
          if (value is JSONObject) {
            cache.put(key, "$OBJECT_PREFIX${value}")
          } else if (value is JSONArray) {
            cache.put(key, "$ARRAY_PREFIX${value}")
          } else {
            cache.put(key, value)
          }
        }
      }
    }

    return true
  }
}
