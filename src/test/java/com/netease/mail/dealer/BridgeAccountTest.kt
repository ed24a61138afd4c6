/*
 * Drives the page's account calls through the bridge against a stubbed server: login by code,
 * WeChat login, their error replies, and logout. Login must leave the returned cookie in the
 * WebView store and on later API requests, set the push alias, and set the customer-service user
 * from the sharerId that crmInfo returns. Logout must undo all of it and also remove the stored
 * login key.
 */
package com.netease.mail.dealer

import android.webkit.CookieManager
import com.igexin.sdk.PushManager
import com.netease.mail.dealer.config.CookieSync
import com.netease.mail.dealer.config.UrlConfig
import com.netease.mail.dealer.fundamental.preferences.PreferenceStoreManager
import com.netease.mail.dealer.pojo.Cookie
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class BridgeAccountTest : BridgeTestBase() {
    private val push = PushManager.getInstance()
    /**
     * A success reply whose data is a cookie list. Its value s42 matches the sharerId that crmInfo
     * returns, so one value checks every login effect.
     */
    private val login = """{"code":"200","data":[{"key":"x_si","value":"s42"}]}"""

    @Before
    fun reset() {
        // Clears the alias and the chat user, so each assertion sees only this test's login.
        push.alias = null
        Unicorn.userInfo = null
        TestServer.answer("/api/v1/crmInfo", """{"code":"200","data":{"sharerId":"s42"}}""")
    }

    /** Cookie in the WebView store and on the next API request; push alias and chat user set. */
    private fun assertLoggedIn() {
        assertTrue(CookieManager.getInstance().getCookie(CookieSync.getDefaultDomain()).contains("x_si=s42"))
        assertEquals("s42", push.alias)
        // The chat user is polled rather than read once, since it may be set after the login
        // reply.
        waitFor("the customer-service user") { Unicorn.userInfo?.userId == "s42" }
        // A fresh crmInfo request must carry the cookie, which shows the API client sends what
        // login stored.
        assertTrue(TestServer.request("/api/v1/crmInfo").getHeader("Cookie").contains("x_si=s42"))
    }

    @Test
    fun loginVerifiesTheCodeThenLogsInWithTheCodeTheServerReturned() {
        TestServer.answer("/code", """{"code":"200","data":"1234"}""")
        TestServer.answer("/login", login)
        val page = Page(browser())
        // codeBody is posted to codeUrl. The code in that reply, 1234, is then added as "code" to
        // body and posted to url.
        val id = page.call("login", """{"codeUrl":"${url("/code")}","codeBody":{"mobile":"1"},"url":"${url("/login")}","body":{"p":1}}""")
        assertEquals("200", page.result(id).getString("code"))
        assertEquals("""{"mobile":"1"}""", TestServer.request("/code").body.readUtf8())
        assertEquals("""{"p":1,"code":"1234"}""", TestServer.request("/login").body.readUtf8())
        assertLoggedIn()
    }

    @Test
    fun loginErrorsArePassedThroughOrAnswered602Or604() {
        TestServer.answer("/code", """{"code":"403","msg":"no"}""")
        val page = Page(browser())
        // A non-200 reply from the code URL is passed back unchanged, and login stops there.
        val refused = page.call("login", """{"codeUrl":"${url("/code")}","url":"${url("/login")}"}""")
        assertEquals("""{"code":"403","msg":"no"}""", page.result(refused).toString())
        // A code URL with no stubbed answer ends in 602.
        val failed = page.call("login", """{"codeUrl":"${url("/missing")}","url":"${url("/login")}"}""")
        assertEquals(602, page.result(failed).getInt("code"))
        // Without a url, login and clearCookie both answer 604.
        for (api in listOf("login", "clearCookie")) {
            val id = page.call(api, """{"codeUrl":"${url("/code")}"}""")
            assertEquals(604, page.result(id).getInt("code"))
        }
        installWeChat()
        // loginWX without a url still goes through WeChat first, and only then answers 604.
        val wx = page.call("loginWX")
        // The response must carry the transaction of the outgoing WeChat request, so the bridge
        // can match it to the pending call.
        respondFromWeChat(SendAuth.Resp().apply { code = "wx98"; transaction = nextWeChatRequest().getString("_wxapi_basereq_transaction") })
        assertEquals(604, page.result(wx).getInt("code"))
        val cancelled = page.call("loginWX", """{"url":"${url("/login")}"}""")
        // A user cancel in WeChat answers 602.
        respondFromWeChat(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; transaction = nextWeChatRequest().getString("_wxapi_basereq_transaction") })
        assertEquals(602, page.result(cancelled).getInt("code"))
        // None of these error paths reaches the login endpoint.
        assertFalse(TestServer.requests.any { it.path.contains("/login") })
    }

    @Test
    fun loginWXAuthorisesThroughWeChatThenLogsInWithItsCode() {
        installWeChat()
        TestServer.answer("/login", login)
        val page = Page(browser())
        // WeChat's authorization code, wx99, is added as "code" to body and posted to url.
        val id = page.call("loginWX", """{"url":"${url("/login")}","body":{"p":2}}""")
        respondFromWeChat(SendAuth.Resp().apply { code = "wx99"; transaction = nextWeChatRequest().getString("_wxapi_basereq_transaction") })
        assertEquals("200", page.result(id).getString("code"))
        assertEquals("""{"p":2,"code":"wx99"}""", TestServer.request("/login").body.readUtf8())
        assertLoggedIn()
    }

    @Test
    fun logoutClearsCookiesUnbindsTheAliasLogsOutOfTheChatAndRemovesTheLoginKey() {
        // Starts in the logged-in state: cookie, alias, chat user and a stored login key.
        CookieSync.setCookies(listOf(Cookie().apply { key = "x_si"; value = "s42" }), true)
        push.alias = "s42"
        Unicorn.userInfo = YSFUserInfo()
        val store = PreferenceStoreManager.getStore(UrlConfig.loginStoreName)
        store.put(UrlConfig.loginKey, "13800000000")
        TestServer.answer("/logout", login)
        val page = Page(browser())
        val id = page.call("logout", """{"url":"${url("/logout")}"}""")
        assertEquals("200", page.result(id).getString("code"))
        // Logout goes to the server as a DELETE.
        assertEquals("DELETE", TestServer.request("/logout").method)
        assertNull(push.alias)
        assertNull(Unicorn.userInfo)
        assertNull(store.getRaw(UrlConfig.loginKey))
        assertFalse(CookieManager.getInstance().getCookie(CookieSync.getDefaultDomain())?.contains("x_si=s42") == true)
        assertFalse(CookieSync.getCookieString().contains("x_si=s42"))

        // A 500 from the logout url makes clearCookie answer just code 602.
        TestServer.answer("/logout", """{"code":"500"}""")
        val refused = page.call("clearCookie", """{"url":"${url("/logout")}"}""")
        assertEquals("""{"code":602}""", page.result(refused).toString())
    }
}
