/*
 * Keeps a list of cookies in a preference store and mirrors it into the WebView cookie store.
 * setCookies and removeCookies group cookies by domain, write or expire them through
 * CookieManager, then flush it, and can also update the stored list. The init block is guarded by
 * a saved flag and moves stored cookies to a shared parent domain. Readers use either the stored
 * list (getCookieString, hasCookies) or the live WebView store (getCookieValue).
 */
package com.netease.mail.dealer.config

import android.text.TextUtils
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.pojo.Cookie
import com.netease.mail.dealer.pojo.CookieWrapper
import java.util.Date

object CookieSync {
    private const val PREFS_NAME = "sync_cookie"
    /**
     * Preference key under which the whole list is saved as one CookieWrapper.
     */
    private const val KEY_COOKIE_WRAPPER = "key_default_host_name"
    private const val KEY_MIGRATED_V1 = "key_had_update_v1"
    private const val DEFAULT_DOMAIN = "wx.mall.example"

    /**
     * Migration order matters: stored cookies are expired first, while they still carry their old
     * domains, so the WebView keeps no copies under those hosts. Only then are domain and lifetime
     * rewritten and the cookies set and persisted again. The flag is written even when the list is
     * empty, so this runs at most once per store.
     */
    init {
        val alreadyUpdatedV1  = PreferenceStoreManager
                .getStore(PREFS_NAME)
                .getBoolean(KEY_MIGRATED_V1, false)
        if (!alreadyUpdatedV1) {
            val cookieList = PreferenceStoreManager.getStore(PREFS_NAME)
                    .get(KEY_COOKIE_WRAPPER, CookieWrapper::class.java)?.cookies
                    ?: mutableListOf()
            if (cookieList.isNotEmpty()) {
                removeCookies(cookieList, true)
                cookieList.forEach {
                    it.domain = ".mall.example"
                    // Lifetime in seconds: 86400 × 365 × 30 = 946,080,000, about thirty years;
                    // setCookiesForDomain turns it into an absolute date.
                    it.expires = 86400L * 365 * 30
                }
                setCookies(cookieList, true)
            }
            PreferenceStoreManager.getStore(PREFS_NAME).put(KEY_MIGRATED_V1, true)
        }
    }

    fun enable() {} // the first access runs init
    fun getDefaultDomain(): String = DEFAULT_DOMAIN
    /**
     * Joins the stored cookies with "; " and no trailing separator, e.g. three cookies give "A; B;
     * C". Returns an empty string when nothing is stored or the wrapper has no list.
     */
    fun getCookieString() :String{
        val cookieWrapper = PreferenceStoreManager.getStore(PREFS_NAME).get(KEY_COOKIE_WRAPPER, CookieWrapper::class.java)
        cookieWrapper?.let {
            val cookieString = StringBuilder()
            val cookies = it.cookies

            cookies?.let {
                for((i, v) in cookies.withIndex()) {
                    if (i == cookies.size - 1) {
                        cookieString.append(v.toCookieString())
                    } else {
                        cookieString.append(v.toCookieString())
                                .append(";")
                                .append(" ")
                    }
                }
                return cookieString.toString()
            }
        }
        return ""
    }

    /**
     * 设置cookie到webView
     */
    @Synchronized
    fun setCookies(cs: List<Cookie>, persist: Boolean){
        // Cookies are bucketed by domain so each bucket goes to CookieManager under one host; a
        // null or empty domain falls back to the default domain.
        val groupByDomain = mutableMapOf<String, MutableList<Cookie>>()
        cs.forEach {
            var domain = it.domain
            if(TextUtils.isEmpty(domain)){
                domain = DEFAULT_DOMAIN
            }
            var list = groupByDomain[domain]
            if(list == null){
                list = mutableListOf()
                groupByDomain[domain] = list
            }
            list.add(it)
        }
        val cookieManager = android.webkit.CookieManager.getInstance()
        groupByDomain.forEach {
            setCookiesForDomain(it.value, it.key, cookieManager)
        }
        cookieManager.flush()
        // Persisting appends to whatever is already stored; entries are not merged by key, so
        // repeated calls grow the list.
        if(persist){
            val cookieWrapper = PreferenceStoreManager.getStore(PREFS_NAME).get(KEY_COOKIE_WRAPPER, CookieWrapper::class.java)
            val cookieList = cookieWrapper?.cookies ?: mutableListOf()
            cookieList.addAll(cs)
            PreferenceStoreManager.getStore(PREFS_NAME).put(KEY_COOKIE_WRAPPER, CookieWrapper(cookieList))
        }
    }

    @Synchronized
    fun removeCookies(cookies: List<Cookie>?, persist: Boolean){
        if(cookies == null){
            return
        }
        val groupByDomain = mutableMapOf<String, MutableList<Cookie>>()
        cookies.forEach {
            var domain = it.domain
            if(TextUtils.isEmpty(domain)){
                domain = DEFAULT_DOMAIN
            }
            var list = groupByDomain[domain]
            if(list == null){
                list = mutableListOf()
                groupByDomain[domain] = list
            }
            list.add(it)
        }
        val cookieManager = android.webkit.CookieManager.getInstance()
        groupByDomain.forEach {
            // Each cookie is expired on its own domain and also on the default domain, by writing
            // an empty value with an expiry at the epoch.
            expireCookies(it.value, it.key, cookieManager)
        }
        cookieManager.flush()
        // If nothing is stored yet, nothing is written; otherwise entries equal to the given
        // cookies are removed and the list is saved back.
        if(persist){
            val cookieWrapper =PreferenceStoreManager.getStore(PREFS_NAME).get(KEY_COOKIE_WRAPPER, CookieWrapper::class.java)
            val cookieList = cookieWrapper?.cookies
            cookieList?.let {
                cookieList.removeAll(cookies)
                PreferenceStoreManager.getStore(PREFS_NAME).put(KEY_COOKIE_WRAPPER, CookieWrapper(cookieList))
            }
        }
    }


    private fun setCookiesForDomain(cookies: List<Cookie>, domain: String, cookieManager: android.webkit.CookieManager){
        for (cookie in cookies){
            // A positive expires is a lifetime in seconds added to now, e.g. 3600 gives now +
            // 3,600,000 ms. HttpOnly is only emitted on this branch; zero or negative makes a
            // session cookie with key and value only.
            if(cookie.expires > 0){
                cookieManager.setCookie(domain, "${cookie.key}=${cookie.value};expires=" +
                        "${Date(System.currentTimeMillis() + cookie.expires * 1000).toGMTString()}" +
                        "${if (cookie.isHttpOnly) ";HttpOnly" else ""}")
            }else{
                cookieManager.setCookie(domain, "${cookie.key}=${cookie.value}")
            }
        }
    }

    private fun expireCookies(cookies: List<Cookie>, domain: String, cookieManager: android.webkit.CookieManager){
        for(cookie in cookies){
            cookieManager.setCookie(domain, "${cookie.key}=;expires=${Date(0).toGMTString()}")
            cookieManager.setCookie(DEFAULT_DOMAIN, "${cookie.key}=;expires=${Date(0).toGMTString()}")
        }
    }

    fun isEnabled(): Boolean {
        return true
    }

    /**
     * True only when a stored list exists and has at least one entry; the WebView store is not
     * consulted.
     */
    fun hasCookies(): Boolean {
        val cookieWrapper = PreferenceStoreManager.getStore(PREFS_NAME)
            .get(KEY_COOKIE_WRAPPER, CookieWrapper::class.java)
        return cookieWrapper != null && cookieWrapper.cookies != null && cookieWrapper.cookies!!.size > 0

    }

    /**
     * Reads the live WebView store, not the saved list. Matching is by substring, so the first
     * pair whose text contains the name wins. The value is the text after the first "=".
     */
    fun getCookieValue(siteName : String, cookieName: String) :String? {
        val cookieManager = android.webkit.CookieManager.getInstance()
        val cookie = cookieManager.getCookie(siteName)
        var cookieResult : String? = null
        // CookieManager returns null when the site has no cookies
        if (!TextUtils.isEmpty(cookie)) {
            // Pieces keep their leading space, and trailing empty pieces from a final ";" are
            // dropped. Example: "a=1; sid=x=y" with cookieName "sid" yields "x=y"; a match without
            // "=" yields an empty string, and no match yields null.
            var results = cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }
            for (item in results) {
                if (item.contains(cookieName)) {
                    cookieResult = item.substringAfter("=", "")
                    break
                }
            }
        }
        return cookieResult
    }

}
