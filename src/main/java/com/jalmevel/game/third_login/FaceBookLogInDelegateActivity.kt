/*
 * Runs a Facebook sign-in inside its own activity and hands the outcome back to whoever launched
 * it. onCreate reads the event extra, registers the manager's callback and starts the login. The
 * SDK's answer arrives through onActivityResult and is passed to the manager's CallbackManager.
 * Success returns RESULT_OK with a ThirdLoginInfo under paramResKey; cancel or error shows a toast
 * and finishes without setting a result.
 */
package com.jalmevel.game.third_login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.utils.tr

/**
 * 代理faceBook登录
 */
class FaceBookLogInDelegateActivity : AgentActivity() {
    /**
     * Copied into each successful ThirdLoginInfo so the caller can tell which request produced it;
     * it is empty when the launching intent has no event extra.
     */
    private var event: String = ""
    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun onSuccessData(info: ThirdLoginInfo) {
        setResult(RESULT_OK, Intent().apply {
            // The launcher reads this extra by the same key and ignores any result that lacks it.
            putExtra(paramResKey, info)
        })
        finish()
    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object : FacebookLoginCallBack {
            override fun onSuccess(info: ThirdLoginInfo) {
                info.mEvent = event
                onSuccessData(info)
            }

            override fun onCancel() {
                ToastView.toastInfo(
                    Agent.getContext(),
                    tr(Agent.getContext().getString(R.string.agent_login_auth_cancle))
                )
                finish()
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    Agent.getContext(),
                    "${tr(Agent.getContext().getString(R.string.agent_login_auth_failure))}:${message ?: ""}"
                )
                finish()
            }
        })
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("super.onActivityResult(requestCode, resultCode, data)")
    )
    /**
     * Without this forwarding, the login result never reaches the FacebookCallback that
     * registerFacebookLogIn installed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 使用 CallbackManager 进行处理
        FaceBookSdkManager.getInstance()
            .getCallbackManager().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agent_chanel_face_book_log_in_delegate)
        event = intent.getStringExtra("event") ?: ""
        // The callback is registered before login starts so it is already in place when the SDK
        // reports back.
        registerFacebookLogIn()
        onFacebookLogIn()
    }

    companion object {
        /**
         * 用户授权
         */
        const val user_auth = "user_auth"
        const val paramResKey = "accessToken"

        /**
         * 用户授权
         */
        fun userAuth(context: Context): Intent {
            return Intent(context, FaceBookLogInDelegateActivity::class.java)
                .apply { putExtra("event", user_auth) }

        }
    }
}
