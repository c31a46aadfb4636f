/*
 * Runs Google sign-in and reports the account id and display name to a caller lambda as a
 * ThirdLoginInfo. When GoogleSdkV2Manager reports itself enabled, auth hands the request to it and
 * installs onAuth as its no-credential fallback. Otherwise auth goes straight to onAuth. onAuth
 * registers a launcher keyed by TAG, whose contract builds the client's sign-in intent, and the
 * result flows through onGoogleIntent into onParseGoogleIntent. The client and the launcher are
 * lazily created shared state; the launcher is cleared after each result and the client after
 * logOut.
 */
package com.jalmevel.game.third_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.utils.tr

class GoogleSdkManager private constructor() {
    /**
     * Built on first need by createGoogleSignInIntent or logOut, with the id and email requested
     * on top of the default sign-in options.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mGoogleSignInResult: ActivityResultLauncher<String>? = null

    private fun createGoogleSignInClient(mContext: Context): GoogleSignInClient {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(mContext, gso)
    }

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if (null == mGoogleSignInClient) {
            mGoogleSignInClient = createGoogleSignInClient(mContext)
        }
        return mGoogleSignInClient?.signInIntent
    }

    private fun onGoogleIntent(mIntent: Intent?, result: (ThirdLoginInfo) -> Unit) {
        // Clearing the launcher lets the next onAuth register again with its own lambda instead of
        // reusing the first one.
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            // Only an ApiException shows a toast. A network error gives the failure text plus a
            // no-network line. Any other status gives the failure text followed directly by
            // "failed code=" and the number; status 10 ends in "failed code=10". Other exceptions
            // are only printed.
            when (e) {
                is ApiException -> {
                    val str = if (e.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        "${tr(Agent.getContext().getString(R.string.agent_login_auth_failure))}\n" +
                                tr(Agent.getContext().getString(R.string.agent_str_not_network))
                    } else {
                        "${tr(Agent.getContext().getString(R.string.agent_login_auth_failure))}" +
                                "failed code=${e.statusCode}"
                    }
                    ToastView.toastInfo(Agent.getContext(), str)
                }

                else -> {
                }
            }
        }
    }

    private fun onAuth(mContext: Context?, result: (ThirdLoginInfo) -> Unit) {
        // Fails with ClassCastException unless given an AppCompatActivity, and also when the
        // context is null.
        val context = mContext as AppCompatActivity
        if (null == mGoogleSignInResult) {
            mGoogleSignInResult = context.activityResultRegistry
                .register(TAG, SignInResult()) {
                    onGoogleIntent(it, result)
                }
        }
        // TAG is also the contract input; SignInResult builds the Google intent only for that
        // exact string.
        mGoogleSignInResult?.launch(TAG)
    }

    private fun onParseGoogleIntent(intent: Intent?, result: (ThirdLoginInfo) -> Unit) {
        //处理授权结果，成功给出account
        val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(intent)
        //处理授权
        val account: GoogleSignInAccount = task.getResult(ApiException::class.java)
        // 处理授权成功 返回给客户token
        result.invoke(
            ThirdLoginInfo(
                "google",
                account.id ?: "",
                mNickName = account.displayName ?: ""
            )
        )
    }

    private fun unRegister() {
        mGoogleSignInResult?.unregister()
        mGoogleSignInResult = null
    }

    fun auth(mContext: Context, result: (ThirdLoginInfo) -> Unit) {
        if (GoogleSdkV2Manager.getInstance().isEnabled()) {
            GoogleSdkV2Manager.getInstance().auth(mContext, result)
            // This lambda is stored as the V2 manager's no-credential hook and starts the classic
            // flow with the same context and result.
            GoogleSdkV2Manager.getInstance().mNoCredential = { //没有可用的凭证
                onAuth(mContext, result)
            }
        } else {
            onAuth(mContext, result)
        }
    }


    /**
     * 退出登录
     */
    fun logOut(mContext: Context) {
        if (null == mGoogleSignInClient) {
            mGoogleSignInClient = createGoogleSignInClient(mContext)
        }
        mGoogleSignInClient?.signOut()
        // Dropping the client after sign-out makes the next sign-in build a fresh one.
        mGoogleSignInClient = null
    }

    private inner class SignInResult :
        ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return when (input) {
                TAG -> {
                    createGoogleSignInIntent(context) ?: Intent()
                }

                else -> {
                    Intent()
                }
            }

        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // Non-OK results become an empty Intent, which is still passed on to
            // onParseGoogleIntent.
            return if (resultCode == Activity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }

    companion object {
        private var mInstance: GoogleSdkManager? = null
        private const val TAG = "GoogleSdkManager"

        fun getInstance(): GoogleSdkManager {
            return mInstance ?: kotlin.run {
                val manager = GoogleSdkManager()
                mInstance = manager
                manager
            }
        }
    }
}
