/*
 * Caches one PreferenceStore per file name so that every caller shares the same instance, using
 * "default_sp" when no name is given.
 */
package com.netease.mail.dealer.fundamental.preferences

import java.util.concurrent.ConcurrentHashMap

object PreferenceStoreManager {

    private val stores: ConcurrentHashMap<String, PreferenceStore> = ConcurrentHashMap()

    /**
     * Uses double-checked creation: a lock-free read first, then a locked containsKey check so two
     * threads cannot both build a store for the same name.
     */
    fun getStore(name: String = DEFAULT_NAME): PreferenceStore {
        var store = stores[name]
        if (store == null) {
            synchronized(PreferenceStoreManager::class.java) {
                if (!stores.containsKey(name)) {
                    stores[name] = PreferenceStore(name)
                }
            }
            store = stores[name]
        }
        return store!!
    }

    private const val DEFAULT_NAME = "default_sp"

}
