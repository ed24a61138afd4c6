/*
 * Applies the results of login and cookie-sync calls to local state and reports them to the hybrid
 * page. A subclass passes an Observable to handleLoginResult or handleSyncResult. Each one runs
 * the call on the IO scheduler and handles each emitted JsonObject on the main thread. It compares
 * the object's "code" with ApiCodes.codeOk. On success it parses the "data" array into Cookie
 * objects, which CookieSync stores or removes, and it binds or unbinds the push alias.
 */
package com.netease.mail.dealer.bridge

import com.alibaba.fastjson.JSON
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.igexin.sdk.PushManager
import com.netease.mail.dealer.appconfig.PushHelper
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.hybrid.FunctionType
import com.netease.mail.dealer.hybrid.HybridApi
import com.netease.mail.dealer.net.ApiCodes
import com.netease.mail.dealer.pojo.Cookie
import com.netease.mail.dealer.unicorn.UnicornManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Collections

abstract class AbstractLoginHandler: HybridApi() {
    private val tag = "AbstractLogin"

    /**
     * Wraps a bare code in an object, so replyCode(604) sends {"code":604} as a NORMAL reply.
     */
    fun replyCode(errCode: Int) {
        val json = JSONObject()
        json.put("code", errCode)
        replyWithType(FunctionType.NORMAL, json.toString())
    }

    fun replyJson(json: String) {
        replyWithType(FunctionType.NORMAL, json)
    }

    /**
     * Never throws: a null array is parsed as "[]", and any parse failure also yields an empty
     * list.
     */
    private fun parseCookies(cookiesJson: JsonArray?): List<Cookie> {
        try {
            val cookiesStr = cookiesJson?.toString() ?: "[]"
            return JSON.parseArray(cookiesStr, Cookie::class.java)
        } catch (ex: Exception) {
            return Collections.emptyList()
        }
    }

    fun handleLoginResult(result: Observable<JsonObject>) {
        result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ json ->
                    if (ApiCodes.codeOk == json.get("code")?.asString) {
                        //客户端登陆成功
                        val cookies = parseCookies(json.getAsJsonArray("data"))
                        CookieSync.setCookies(cookies, true)
                        replyJson(json.toString())
                        UnicornManager.fetchCrmInfo(true)

                        //替换push别名
                        val pushClientId = PushManager.getInstance().getClientid(AppUtils.getContext()) ?: "0"
                        // If there is no push client id, "0" is used before the alias is bound to
                        // the sharer id.
                        PushHelper.bindAlias(pushClientId, DealerUtil.getSharerId())
                    } else {
                        // A login that is not ok still forwards the server's whole JSON, so the
                        // page sees the server's own code.
                        replyJson(json.toString())
                    }
                }, { error ->
                    LogManager.warnWithStack(tag, error)
                    // Stream errors reply codeErr602 and leave cookies and push binding unchanged.
                    replyCode(ApiCodes.codeErr602)
                })
    }

    /**
     * The Unicorn logout and the removal of the stored login key come after the if/else, so they
     * run for every emitted result, ok or not. Only a stream error skips them.
     */
    fun handleSyncResult(result: Observable<JsonObject>) {
        result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ json ->
                    if (ApiCodes.codeOk == json.get("code")?.asString) {
                        val pushClientId = PushManager.getInstance().getClientid(AppUtils.getContext()) ?: "0"
                        PushHelper.unbind(pushClientId, DealerUtil.getSharerId())
                        val cookies = parseCookies(json.get("data")?.asJsonArray)
                        CookieSync.removeCookies(cookies, true)
                        replyJson(json.toString())
                    } else {
                        // Unlike handleLoginResult, a sync that is not ok replies only codeErr602
                        // and does not send the server's JSON.
                        replyCode(ApiCodes.codeErr602)
                    }

                    //反初始化智齿
                    UnicornManager.logout()

                    //清除首页缓存及最近登录项
                    PreferenceStoreManager.getStore(UrlConfig.loginStoreName).remove(UrlConfig.loginKey)
                }, { error ->
                    LogManager.warnWithStack(tag, error)
                    replyCode(ApiCodes.codeErr602)
                })
    }
}
