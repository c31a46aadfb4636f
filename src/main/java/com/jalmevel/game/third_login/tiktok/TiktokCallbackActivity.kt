/*
 * Receives the TikTok authorization redirect. onCreate reads the auth response from the launching
 * intent through TiktokManager's API. A non-empty auth code is exchanged through
 * TiktokManager.accessTokens, and the resulting openId and nickname reach TiktokManager.callBack
 * as a ThirdLoginInfo. Errors are shown as a toast. Each outcome ends in finish(), and onDestroy
 * then clears TiktokManager's state.
 */
package com.jalmevel.game.third_login.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.third_login.tiktok.model.UserInfoTiktok

class TiktokCallbackActivity : AgentActivity() {
    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, TiktokCallbackActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agent_chanel_tiktok_call_back_activity)

        // A null API, or an intent with no auth response, leaves response null: the screen closes.
        val mAuthApi = TiktokManager.getInstance().getAuthApi()
        val response = mAuthApi?.getAuthResponseFromIntent(intent, TiktokManager.getInstance().redirectUri())
        if (response != null) {
            val authCode = response.authCode
            val grantedPermissions = response.grantedPermissions
            // A non-empty code means success. An empty code with errorCode 0 just closes.
            if (authCode.isNotEmpty()) {
                onNotify(authCode, grantedPermissions)
            } else if (response.errorCode != 0) {
                // Prefers errorMsg, then authErrorDescription, then the bare authError. For
                // example, errorMsg null with a description present shows authError and that
                // description, and the errorCode is left out.
                val errMsg = if (null != response.errorMsg) {
                    Agent.getContext().getString(R.string.agent_error_code_with_message, response.errorCode, response.errorMsg)
                } else if (null != response.authErrorDescription) {
                    Agent.getContext().getString(R.string.agent_error_code_with_error_description, response.authError, response.authErrorDescription)
                } else {
                    Agent.getContext().getString(R.string.agent_error_code_with_error, response.errorCode, response.authError)
                }
                ToastView.toastInfo(this, errMsg)
                finish()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Stores the granted scopes before the exchange; the screen stays open until one of the two
     * callbacks finishes it.
     */
    private fun onNotify(authCode: String?, grantedPermissions: String?) {
        Log.d("onNotify", "authCode = $authCode")
        TiktokManager.getInstance().updateGrantedScope(grantedPermissions)
        TiktokManager.getInstance().accessTokens(authCode, object : TiktokManager.TiktokAccessTokensCallBack {
            override fun onAccessToken(userInfoTiktok: UserInfoTiktok) {
                // The provider tag is "TikTok", with this casing; if callBack is null, the result
                // is dropped and the screen still closes.
                TiktokManager.getInstance().callBack?.onAccessToken(ThirdLoginInfo("TikTok", userInfoTiktok.openId, mNickName = userInfoTiktok.nickName))
                finish()
            }

            override fun onAccessTokenFailed(msg: String) {
                ToastView.toastInfo(this@TiktokCallbackActivity, msg)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after every finish() above, including after a successful result has been delivered,
        // so TiktokManager holds no state from this attempt.
        TiktokManager.getInstance().clear()
    }
}
