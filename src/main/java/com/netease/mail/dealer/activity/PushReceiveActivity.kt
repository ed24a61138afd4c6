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
        val encryptedPayload = getIntent().getStringExtra("payload")
        if (!TextUtils.isEmpty(encryptedPayload)) {
            try {
                val utf8 = encryptedPayload!!.toByteArray(Charsets.UTF_8)
                val utf = Base64.decode(utf8, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                val payload = String(utf, Charsets.UTF_8)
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
