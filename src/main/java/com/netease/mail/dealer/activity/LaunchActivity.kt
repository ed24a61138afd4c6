/*
 * Shows the launch screen and requests READ_PHONE_STATE once the activity has started. It then
 * opens MainActivity and finishes, whether the permission is granted or denied. The one other
 * outcome is a rationale dialog, shown when the request reports success but PermissionUtils still
 * finds a permission missing. From that dialog the user can open the app's system settings page or
 * close the launch screen.
 */
package com.netease.mail.dealer.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.netease.mail.dealer.R
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.PermissionUtils
import com.netease.mail.dealer.fundamental.util.UIUtil

class LaunchActivity : AppCompatActivity() {
    private var logTag = "LaunchActivity"

    /**
     * An anonymous ArrayList subclass filled in its init block; it holds a single permission.
     */
    private var permissions: List<String> = object : ArrayList<String>() {
        init {
            add(Manifest.permission.READ_PHONE_STATE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks an existing task being brought forward rather than
        // a fresh launch, so this launch screen finishes itself.
        if (intent != null && (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Posting defers the permission request until after onStart has returned.
        Handler().post {
            checkPermissions({
                ActivityNavigator.launchMainActivity(this)
                finish()
            }, {
                ActivityNavigator.launchMainActivity(this)
                finish()
            })
        }
    }

    private fun checkPermissions(onGranted: () -> Unit, onDenied: () -> Unit) {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(*permissions.toTypedArray())
                .subscribe {
                    if (it) {
                        // RxPermissions emits true only when every requested permission was
                        // granted. This second check with PermissionUtils sends any disagreement
                        // to the rationale dialog instead of to MainActivity.
                        if (PermissionUtils.hasAllPermissions(this, permissions)) {
                            onGranted()
                        } else {
                            this.showPermissionRationale()
                        }
                    } else {
                        onDenied()
                    }
                }
    }

    private fun showPermissionRationale() {
        val content = getString(R.string.permission_tip_content)
        val settingText = getString(R.string.permission_tip_setting)
        UIUtil.showTwoButtonDialog(this, null, content, settingText, {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Settings opens only when some activity resolves the intent. The dialog is dismissed
            // either way, and a failing dismiss is logged rather than thrown.
            if (UIUtil.isIntentResolvable(this, intent)) {
                startActivity(intent)
            }
            try {
                it.dismiss()
            } catch (e: Exception) {
                LogManager.warnWithStack(logTag, e)
            }
        }, getString(R.string.permission_tip_later), {
            finish()
        })
    }
}
