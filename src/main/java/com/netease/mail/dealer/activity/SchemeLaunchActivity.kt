/*
 * Handles deep links whose scheme equals DealerUtil.moduleName, and finishes on every path. Only
 * the login host with source=web is acted on. When YanxuanLoginHelper has a pending login, the
 * token query parameter is passed to loginWithToken, which finishes on success and shows a
 * server-error toast on failure. Without a pending login, the request goes to MainActivity as a
 * load-url intent. Any other scheme, host or source is logged and dropped.
 */
package com.netease.mail.dealer.activity

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.netease.mail.dealer.R
import com.netease.mail.dealer.appconfig.YanxuanLoginHelper
import com.netease.mail.dealer.config.DealerUtil
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.UIUtil

class SchemeLaunchActivity : AppCompatActivity() {

    val logTag = SchemeLaunchActivity::class.java.simpleName

    private val loginRepository = YanxuanLoginHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scheme_launch)

        val data = intent.data
        // A missing URI or scheme is compared as an empty string.
        if (DealerUtil.moduleName != (data?.scheme ?: "")) {
            LogManager.error(logTag, "Unrecognized scheme : " + data?.scheme + ", calling package: " + callingActivity?.toShortString())
            finish()
            return
        } else {
            LogManager.info(logTag, "calling package: " + callingActivity?.toShortString() + ", uri: " + data)
        }

        data?.let { uri ->
            when (uri.host) {
                "login" -> {
                    val source = uri.getQueryParameter("source")
                    val token = uri.getQueryParameter("token")

                    if ("web" == source) {
                        if (loginRepository.pendingLogin != null) {
                            // A pending login that arrives without a token finishes without
                            // calling the helper, and this code leaves the pending login
                            // untouched.
                            if (token != null) {
                                loginRepository.loginWithToken(token,
                                        {
                                            finish()
                                        }, {
                                            LogManager.warnWithStack(logTag, it)
                                            finish()
                                            UIUtil.showToast(this.getString(R.string.login_yanxuan_failed_with_server_error))
                                        })
                            } else {
                                finish()
                            }
                        } else {
                            val intent = Intent()
                            intent.action = DealerUtil.getLoadUrlAction()
                            intent.setComponent(ComponentName(packageName, MainActivity::class.java.canonicalName))
                            // CLEAR_TOP removes activities stacked above an existing MainActivity
                            // in the task. For this action, MainActivity's onNewIntent loads the
                            // extra URL only when it is non-empty.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra(DealerUtil.getEntryUrlKey(), YanxuanLoginHelper.pendingLogin?.callback)

                            startActivity(intent)
                            finish()
                            LogManager.warn(logTag, "can't handle source: " + source)
                        }
                    } else {
                        finish()
                        LogManager.warn(logTag, "can't handle source: " + source)
                    }
                }
                else -> {
                    finish()
                    LogManager.warn(logTag, "can't handle path: " + uri.host)
                }
            }
        }
    }
}
