/*
 * Keeps one manager per Context, each holding the latest ShareInfo per destination; publish and
 * clearAll change storage before notifying listeners, so callbacks see the new state.
 */
package com.netease.mail.dealer.wxenvironment.share

import android.content.Context
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 每个 Context 对应一个实例，保存各分享目的地的分享数据并通知监听者
 */
class ShareManager {
    companion object {
        private val instances: MutableMap<Context, ShareManager> = HashMap()

        fun getInstance(context: Context) = instances.getOrPut(context) { ShareManager() }
    }

    private val listeners: MutableList<ShareListener> = CopyOnWriteArrayList()
    private val shareInfos = ConcurrentHashMap<ShareDestination, ShareInfo>()

    /**
     * Removes whichever manager is registered for the given context, not necessarily this one; a
     * later getInstance for that context creates a fresh one.
     */
    fun release(context: Context): ShareManager? = instances.remove(context)

    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    fun addListener(listener: ShareListener) = listeners.add(listener)

    fun publish(destination: ShareDestination, shareInfo: ShareInfo) {
        // Replaces any earlier data for this destination.
        shareInfos[destination] = shareInfo
        listeners.forEach { it.onShared(destination, shareInfo) }
    }

    fun clearAll() {
        shareInfos.clear()
        listeners.forEach { it.onCleared() }
    }

    fun getShareInfo(destination: ShareDestination): ShareInfo? = shareInfos[destination]
}
