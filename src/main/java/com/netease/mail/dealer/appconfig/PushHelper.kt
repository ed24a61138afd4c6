package com.netease.mail.dealer.appconfig

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSON
import com.google.gson.JsonObject
import com.igexin.sdk.PushManager
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.net.ApiCodes
import com.netease.mail.dealer.net.PushApi
import com.netease.mail.dealer.net.RetrofitProvider
import com.netease.mail.dealer.net.RetrofitType
import com.netease.mail.dealer.pojo.NoOpObserver
import com.netease.mail.dealer.pojo.PushPayload
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Every request and callback here runs on the io scheduler and results are delivered on the main
 * thread.
 */
object PushHelper {
    val unreadType = 0

    private const val TYPE_PAYLOAD_INLINE = 1

    private const val TYPE_PAYLOAD_REMOTE = 2

    private const val TYPE_RESERVED_3 = 3
    private const val TYPE_RESERVED_4 = 4
    private const val TYPE_RESERVED_5 = 5

    private val LOG_TAG = "DealerPush"

    val badgeKey = "APP_BADGE_KEY"

    val api: PushApi = RetrofitProvider.getRetrofit(RetrofitType.APP_PRIVATE).create(PushApi::class.java)

    fun bindAlias(cid: String, alias: String) {
        LogManager.info(LOG_TAG, "sync cid = $cid, alias = $alias")
        if (!TextUtils.isEmpty(alias))
            PushManager.getInstance().bindAlias(AppUtils.getContext(), alias)
    }

    fun unbind(cid: String, alias: String) {
        LogManager.info(LOG_TAG, "clear cid = $cid, alias = $alias")
        deletePushCid(cid)
        // The cid deletion is not awaited; the alias is unbound right away.
        PushManager.getInstance().unBindAlias(AppUtils.getContext(), alias, true)
    }

    fun updatePushCid(cid: String) {
        LogManager.info(LOG_TAG, "updatePushCid $cid")
        // retry(5) resubscribes up to five more times, six attempts in all, before the error
        // reaches NoOpObserver.
        api.updatePushCid(cid).subscribeOn(Schedulers.io()).retry(5).subscribe(NoOpObserver())
    }

    private fun deletePushCid(cid: String) {
        api.deletePushCid(cid).subscribeOn(Schedulers.io()).retry(5).subscribe(NoOpObserver())
    }

    // Fetches the badge data, broadcasts the unread count and stores the raw data
    fun refreshBadge(onSuccess: ((JSONObject) -> Unit)? = null, onError: ((Throwable) -> Unit)? = null, markUnread: Boolean = true) {
        api.getPushBadge()
                .map {
                    // A non-OK code throws, so nothing is broadcast or stored and onError receives
                    // it. A missing "data" becomes an empty object, so unread falls back to 0 and
                    // "{}" is stored.
                    if (ApiCodes.codeOk == it["code"]?.asString)
                        it["data"]?.asJsonObject ?: JsonObject()
                    else
                        throw IllegalStateException("error code ${it["code"]?.asString}")
                }
                .doOnNext { data ->
                    val unread = (data["notificationCenterUnread"]?.asNumber)?.toInt() ?: 0
                    // The broadcast goes out before the preference write, so receivers may read
                    // the old stored value.
                    val intent = Intent("ACTION_BADGE_CHANGED")
                    intent.putExtra("BADGE_NUMBER", unread)
                    LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent)
                }
                .map { it.toString() }
                .doOnNext {
                    // Stored as a JSON string, then reparsed into an org.json JSONObject for
                    // onSuccess.
                    PreferenceStoreManager.getStore().put(badgeKey, it)
                }
                .map { JSONObject(it) }
                .doOnNext {
                    if (markUnread) {
                        // Blocks the io thread until the mark request finishes, so onSuccess runs
                        // only after it, and after the broadcast and the stored copy.
                        api.markUnread(unreadType).blockingSubscribe()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess?.invoke(it)
                }, {
                    onError?.invoke(it)
                })
    }

    // The payload is either embedded in the message or has to be fetched by its key
    fun fetchPayload(payload: String, callback: (PushPayload) -> Unit) {
        Observable.just(payload)
                .map { JSONObject(it) }
                .concatMap {
                    // A missing dataEnum defaults to 0, which matches no type and throws, so the
                    // callback gets EMPTY_PAYLOAD.
                    val type = it.optInt("dataEnum", 0)
                    when (type) {
                        TYPE_PAYLOAD_INLINE -> {
                            val data = it.toString()
                            Observable.just(JSON.parseObject(data, PushPayload::class.java))
                        }
                        TYPE_PAYLOAD_REMOTE -> {
                            // getString throws when "data" is absent, which also ends in
                            // EMPTY_PAYLOAD.
                            val key = it.getString("data")
                            api.getPushPayload(key)
                                    .map {
                                        if (it.isSuccess) it.data else throw IllegalStateException("unexpected code: ${it.code}")
                                    }
                        }
                        else -> throw IllegalStateException("unexpected data enum: $type")
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback.invoke(it)
                }, {
                    // Any failure, including malformed JSON, yields EMPTY_PAYLOAD, so the callback
                    // always fires once.
                    callback.invoke(PushPayload.EMPTY_PAYLOAD)
                })
    }
}
