/*
 * Receives WeChat SDK callbacks and routes each response to the callbacks registered under its
 * transaction in WXCallbackRegistry. onCreate and onNewIntent hand the launching intent to the
 * shared WeChatShareClient, which calls back onReq or onResp, and both of those close the
 * activity.
 */
package com.netease.mail.dealer.wxenvironment

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.netease.mail.dealer.fundamental.log.LogManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

open class AbstractWXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var TAG = "AbstractWXEntryActivity"

    override fun onResp(resp: BaseResp?) {
        // Finishing first closes the activity even for a null response; the callbacks still run
        // afterwards.
        finish()
        resp ?: return
        val transaction = resp.transaction
        val callbacks = WXCallbackRegistry.getCallbacks(transaction)
        LogManager.info(TAG, "transaction = ${resp.transaction} , errCode =  ${resp.errCode},  errStr =  ${resp.errStr} , type = ${resp.type}")
        callbacks?.forEach { it.invoke(resp) }
        // Removing the entry after dispatch means a later response with the same transaction finds
        // no callbacks.
        WXCallbackRegistry.unregisterCallbacks(resp.transaction)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abstract_wxentry)
        WeChatShareClient.getInstance().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        WeChatShareClient.getInstance().handleIntent(intent, this)
    }
}
