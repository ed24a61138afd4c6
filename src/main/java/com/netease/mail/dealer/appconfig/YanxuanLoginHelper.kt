package com.netease.mail.dealer.appconfig

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.fundamental.util.JsonHelper
import com.netease.mail.dealer.net.RetrofitProvider
import com.netease.mail.dealer.net.RetrofitType
import com.netease.mail.dealer.net.YanxuanLoginApi
import com.netease.mail.dealer.pojo.YanxuanWechatLogin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Collections

object YanxuanLoginHelper {
    val specialBrowsers = listOf<ComponentName>(
            ComponentName("com.tencent.mtt", "com.tencent.mtt.MainActivity")
    )

    private val api = RetrofitProvider.getRetrofit(RetrofitType.APP_PRIVATE).create(YanxuanLoginApi::class.java)

    var pendingLogin: YanxuanWechatLogin? = null

    var pendingReceiver: ResultReceiver? = null

    /**
     * Any exception, such as the browser not being installed, counts as failure so the next
     * browser is tried.
     */
    private fun tryStartActivity(context: Context, intent: Intent) : Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun login(context: Context, receiver: ResultReceiver?, url: String, success: () -> Unit, error: (Throwable) -> Unit) {
        // Cleared first so a token from an earlier attempt is rejected while this request runs or
        // after it fails.
        pendingLogin = null

        val o = JSONObject()
        o.put("url", url)

        api.convertUrl(JsonHelper.parseJson(o))
                .map {
                    if (!it.isSuccess)
                        throw IllegalStateException("unexpected server code: ${it.code}")
                    it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val result = it.data
                    val uri = Uri.parse(result.url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)

                    // Try each supported browser until one of them opens the url
                    var opened = false
                    // The component is set explicitly, so only listed browsers are tried, in list
                    // order, with no fallback to the default handler.
                    specialBrowsers.forEach {
                        if (!opened) {
                            intent.component = it
                            if (tryStartActivity(context, intent)) {
                                opened = true
                            }
                        }
                    }

                    if (opened) {
                        // Pending state is kept only once a browser has opened the url.
                        pendingLogin = result
                        pendingReceiver = receiver
                        success()
                    } else {
                        error.invoke(IllegalStateException("can't open special browser"))
                    }
                }, {
                    error.invoke(it)
                })
    }

    fun loginWithToken(token: String, success: () -> Unit, error: (Throwable) -> Unit) {
        // With no pending login, pendingLogin?.token is null and never equals the token.
        if (token != pendingLogin?.token) {
            error(IllegalStateException("token not equals"))
            return
        }
        // Taken before the request, so each token is accepted at most once.
        pendingLogin = null

        val o = JSONObject()
        o.put("token", token)

        api.getCookieWithToken(JsonHelper.parseJson(o))
                .map {
                    if (!it.isSuccess)
                        throw IllegalStateException("unexpected server code: ${it.code}")
                    it
                }
                .map { it.data }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    CookieSync.setCookies(it.cookies ?: Collections.emptyList(), true)
                    pendingReceiver?.let { receiver ->
                        val data = Bundle().apply {
                            putString("INTENT_ENTRY_URL", it.callback)
                        }
                        // Result code 1 carries the callback URL under INTENT_ENTRY_URL.
                        receiver.send(1, data)
                    }
                    success()
                    // Cleared on success and on error too. pendingReceiver is not cleared.
                    pendingLogin = null
                }, {
                    pendingLogin = null
                    error(it)
                })
    }
}
