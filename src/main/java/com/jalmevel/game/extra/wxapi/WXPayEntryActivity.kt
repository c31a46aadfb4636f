package com.jalmevel.game.extra.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调：WeChat answers here (through the <applicationId>.wxapi aliases); the answer goes to
 * the paying screen that waits for it.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, mAppId)
        onHandle(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        onHandle(intent)
    }

    private fun onHandle(intent: Intent?) {
        if (api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        onPayResp?.invoke(resp?.errCode == BaseResp.ErrCode.ERR_OK)
        onPayResp = null
        finish()
    }

    companion object {
        private var mAppId = ""

        /**
         * Set by the paying screen before it calls WeChat; true means paid.
         */
        var onPayResp: ((Boolean) -> Unit)? = null

        @JvmStatic
        fun setAppId(appId: String) {
            mAppId = appId
        }
    }
}
