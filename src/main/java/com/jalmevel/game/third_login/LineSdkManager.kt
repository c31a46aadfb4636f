/*
 * Runs the LINE login flow through the Activity Result API and reports the user's LINE id and
 * display name to the caller. auth registers a launcher on the activity's result registry under
 * the TAG key, unless one is already held, and launches it. The SignInResult contract builds the
 * LINE login intent and passes the result intent back. onLineIntent unregisters the launcher
 * before anything else, so each attempt registers again, and then maps the LINE response code to
 * either the callback or a toast. logOut ends the session on an IO thread with a newly built API
 * client.
 */
package com.jalmevel.game.third_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.AppInfo
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.utils.tr

class LineSdkManager private constructor() {

    companion object {
        private const val TAG = "LineSdkManager"
        private var mInstance: LineSdkManager? = null
        fun getInstance(): LineSdkManager {
            return mInstance ?: LineSdkManager().apply { mInstance = this }
        }
    }

    /**
     * Non-null between auth and its result; while it is held, auth reuses it together with the
     * callback captured when it was registered.
     */
    private var mLineSignInResult: ActivityResultLauncher<String>? = null

    private fun onLineIntent(intent: Intent?, resultCallBack: ((ThirdLoginInfo) -> Unit)) {
        // Unregistering first frees the TAG key and drops the old callback, so the next auth
        // registers with its own callback.
        unRegister()
        val loginResultFromIntent: LineLoginResult = LineLoginApi.getLoginResultFromIntent(intent)
        when (loginResultFromIntent.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                if (loginResultFromIntent.lineProfile != null) {
                    // The LINE user id goes in the second field and the display name in the
                    // fourth; missing values become empty strings.
                    resultCallBack.invoke(ThirdLoginInfo("line", loginResultFromIntent.lineProfile?.userId.orEmpty(), "", loginResultFromIntent.lineProfile?.displayName.orEmpty()))
                } else {
                    ToastView.toastInfo(Agent.context, Agent.context.getString(R.string.agent_login_auth_failure).tr())
                }
            }

            LineApiResponseCode.CANCEL -> {
                ToastView.toastInfo(Agent.context, Agent.context.getString(R.string.agent_login_auth_cancle).tr())
            }

            else -> {
                ToastView.toastInfo(Agent.context, Agent.context.getString(R.string.agent_login_auth_failure).tr())
            }
        }
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {

        override fun createIntent(context: Context, input: String): Intent {
            // Only the TAG input, which auth always passes, yields the LINE login intent with the
            // PROFILE scope and the app id from AppInfo; any other input gives an empty Intent.
            return if (input == TAG) {
                LineLoginApi.getLoginIntent(
                    context,
                    AppInfo.lineAppId(Agent.context),
                    LineAuthenticationParams.Builder().scopes(listOf(Scope.PROFILE)).build()
                )
            } else {
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // A result code other than OK yields an empty Intent instead of null, so onLineIntent
            // still runs and LineLoginApi decides which toast to show.
            return if (resultCode == Activity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }

    private fun unRegister() {
        mLineSignInResult?.unregister()
        mLineSignInResult = null
    }

    fun auth(mContext: Context, result: ((ThirdLoginInfo) -> Unit)) {
        // Throws ClassCastException unless the context is an AppCompatActivity, whose result
        // registry is needed to register the launcher.
        val activity = mContext as AppCompatActivity
        if (mLineSignInResult == null) {
            mLineSignInResult = activity.activityResultRegistry.register<String, Intent?>(TAG, SignInResult()) { intent: Intent? ->
                onLineIntent(intent, result)
            }
        }
        mLineSignInResult?.launch(TAG)
    }

    fun logOut() {
        // Runs on the IO executor to keep the logout call off the main thread; any exception is
        // printed and otherwise ignored.
        ArchTaskExecutor.getIOThreadExecutor().execute {
            try {
                val lineApiClient = LineApiClientBuilder(Agent.context, AppInfo.lineAppId(Agent.context)).build()
                lineApiClient.logout()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
