/*
 * Screen that passes the INTENT_ENTRY_URL extra and an optional INTENT_RESULT_HANDLER receiver to
 * YanxuanLoginHelper.login, then finishes in every outcome.
 */
package com.netease.mail.dealer.activity

import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.netease.mail.dealer.R
import com.netease.mail.dealer.appconfig.YanxuanLoginHelper
import com.netease.mail.dealer.fundamental.util.UIUtil

/**
 * Opens the entry URL through the login helper and closes itself afterwards.
 */
class BrowserSpecialUrlActivity : AppCompatActivity() {

    private val urlOpener = YanxuanLoginHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser_special_url)

        val url = intent.getStringExtra("INTENT_ENTRY_URL")
        // May be null; it is handed to the helper as is.
        val resultReceiver: ResultReceiver? = intent.getParcelableExtra("INTENT_RESULT_HANDLER")
        if (!TextUtils.isEmpty(url)) {
            // Both callbacks finish the activity; the error path first shows a toast with the
            // no-browser message.
            urlOpener.login(this, resultReceiver, url!!, success = {
                finish()
            }, error = { ex ->
                // 没有可用的跳转 app
                val message = getString(R.string.login_yanxuan_failed_with_no_browser)
                UIUtil.showToast(message)
                finish()
            })
        } else {
            // A missing or empty URL finishes at once without calling the helper.
            finish()
        }
    }
}
