/*
 * Receives a push click and decodes its payload extra from URL-safe, unpadded Base64 into a UTF-8
 * string. It forwards that string to MainActivity as dealer_payload, on an intent carrying the
 * push-click action, and then finishes. A missing, empty or undecodable payload finishes the
 * activity without opening MainActivity.
 */
package com.netease.mail.dealer.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.netease.mail.dealer.config.DealerUtil

class PushReceiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent()
        intent.action = DealerUtil.getPushClickAction()
        val encodedPayload = getIntent().getStringExtra("payload")
        if (!TextUtils.isEmpty(encodedPayload)) {
            try {
                val encodedBytes = encodedPayload!!.toByteArray(Charsets.UTF_8)
                val decodedBytes = Base64.decode(encodedBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                val payload = String(decodedBytes, Charsets.UTF_8)
                intent.putExtra("dealer_payload", payload)
            } catch (e: Exception) {
                finish()
                return
            }

        } else {
            finish()
            return
        }
        ActivityNavigator.launchMainActivity(this, intent)
        finish()
    }
}
