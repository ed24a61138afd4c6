/*
 * Runs a two-step mobile login: a verification-code request to codeUrl, then a login request to
 * url. The login step runs only if verification returned the OK code, and it adds the returned
 * data as "code". The chained Observable goes to handleLoginResult, which sees either the login
 * response or the failed verification response.
 */
package com.netease.mail.dealer.bridge

import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource
import com.google.gson.JsonObject
import com.netease.mail.dealer.hybrid.HybridRequest
import com.netease.mail.dealer.net.ApiCodes
import com.netease.mail.dealer.net.ApiRegistry
import com.netease.mail.dealer.fundamental.util.JsonHelper
import org.json.JSONObject

class MobileLoginHandler : AbstractLoginHandler() {

  private val tag = "TuishouLoginMobile"

  override fun handle(request: HybridRequest): Boolean {
    val body = request.params() ?: return false
    performLogin(body)
    return true
  }

  private fun performLogin(body: JSONObject) {
    // The null fallback turns an absent key into null, so the check below can tell it apart.
    val codeUrl: String? = body.optString("codeUrl", null)
    val codeBody = body.optJSONObject("codeBody") ?: JSONObject()
    val url: String? = body.optString("url", null)
    val loginBody = body.optJSONObject("body") ?: JSONObject()

    // Both URLs are required; if either is missing, the reply is codeErr604 and no network call is
    // made.
    if (url == null || codeUrl == null) {
      replyCode(ApiCodes.codeErr604)
      return
    }

    val observable = ApiRegistry.getUserStateApi()
        .verifyCode(codeUrl, JsonHelper.parseJson(codeBody))
        .concatMap(LoginCodeMapper(url, loginBody))

    handleLoginResult(observable)
  }

  class LoginCodeMapper(private val url: String, private val body: JSONObject) :
      Function<JsonObject, ObservableSource<out JsonObject>> {

    override fun apply(jsonObject: JsonObject): ObservableSource<out JsonObject> {
      // A missing "code" field compares as null and takes the pass-through branch. A missing
      // "data" becomes an empty code, and put adds "code" to the shared loginBody object itself.
      return if (ApiCodes.codeOk == jsonObject.get("code")?.asString) {
        val data = jsonObject.get("data")?.asString.orEmpty()
        ApiRegistry
            .getUserStateApi()
            .login(url, JsonHelper.parseJson(body.put("code", data)))
      } else {
        Observable.just(jsonObject)
      }
    }
  }
}
