/*
 * Wraps the Facebook SDK in a lazily created singleton and runs sign-in through a delegate
 * activity. resultRegister registers a launcher on the caller's activity result registry and
 * starts FaceBookLogInDelegateActivity with the user_auth input. That activity calls
 * registerCallback and login, and feeds onActivityResult into the shared callbackManager. On
 * success a Graph me request builds a ThirdLoginInfo, which the delegate returns and onResult
 * passes to the caller's lambda. The launcher field is created once, reused while present and
 * cleared after each result.
 */
package com.jalmevel.game.third_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import org.json.JSONException
import org.json.JSONObject

class FaceBookSdkManager private constructor() {

    /**
     * Shared by the delegate activity, which forwards activity results into it, and by
     * LoginManager, which reports through it to the registered callback.
     */
    private val callbackManager = CallbackManager.Factory.create()
    private var mFaceBookSignInResult: ActivityResultLauncher<String>? = null
    /**
     * A cancelled or failed sign-in comes back as an empty Intent from parseResult, so the extra
     * is missing and the lambda is not called.
     */
    private fun onResult(
        mIntent: Intent?,
        result: (ThirdLoginInfo) -> Unit
    ) {
        // Unregistering first makes the next resultRegister build a new launcher bound to its own
        // lambda instead of the one captured earlier.
        unRegister()
        mIntent ?: return
        val v = mIntent.getSerializableExtra(FaceBookLogInDelegateActivity.paramResKey)
        if (v is ThirdLoginInfo) {
            result.invoke(v)
        }
    }

    /**
     * 获取 CallbackManager
     */
    fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    /**
     * 发起 Facebook 登录
     */
    fun login(context: Activity) {
        LoginManager.getInstance()
            .logInWithReadPermissions(context, listOf("public_profile", "email"))

    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    private fun unRegister() {
        mFaceBookSignInResult?.unregister()
        mFaceBookSignInResult = null
    }

    /**
     * 注册登录回调
     */
    fun registerCallback(callBack: FacebookLoginCallBack?) {
        LoginManager.getInstance().registerCallback(getCallbackManager(), object :
            FacebookCallback<LoginResult> {


            override fun onCancel() {
                callBack?.onCancel()
            }

            override fun onError(error: FacebookException) {
                // After an authorization failure, any leftover access token is logged out so the
                // next attempt starts from a logged-out state.
                if (error is FacebookAuthorizationException) {
                    Log.d(TAG, error.toString())
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()

                    }
                }
                val exceptionMessage = error.message ?: ""
                // A JSON message is reduced to text plus code: errorMessage "x" with errorCode 190
                // gives "x(190)". Any other message fails to parse and is passed on unchanged.
                try {
                    val jsonObject = JSONObject(exceptionMessage)
                    val errorMessage = jsonObject.optString("errorMessage")
                    val errorCode = jsonObject.optInt("errorCode")
                    Log.d(TAG, errorCode.toString())
                    callBack?.onError("$errorMessage($errorCode)")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callBack?.onError(exceptionMessage)
                }
            }

            override fun onSuccess(result: LoginResult) {
                Log.d(TAG, "onSuccess")
                // 获取用户信息
                val request = GraphRequest.newMeRequest(
                    result.accessToken
                ) { obj: JSONObject?, _: GraphResponse? ->

                    if (null != callBack) {
                        // Runs when the asynchronous Graph request completes. A null response
                        // object yields an empty id and nickname; the callback is still called.
                        val info = ThirdLoginInfo(
                            "facebook",
                            obj?.optString("id") ?: "",
                            mNickName = obj?.optString("name") ?: ""
                        )
                        callBack.onSuccess(info)
                    }
                }
                val parameters = bundleOf(
                    "fields" to "picture,name,id,email,permissions"
                )
                request.parameters = parameters
                request.executeAsync()
            }
        })
    }

    /**
     * 发起登录
     */
    fun resultRegister(mContext: Context, result: (ThirdLoginInfo) -> Unit) {
        // Throws ClassCastException unless the caller is an AppCompatActivity, because
        // registration needs its activityResultRegistry.
        val context = mContext as AppCompatActivity
        if (null == mFaceBookSignInResult) {
            // The launcher is registered by key, not against a lifecycle, so it stays registered
            // until onResult unregisters it.
            mFaceBookSignInResult = context.activityResultRegistry
                .register(TAG, SignInResult()) {
                    onResult(it, result)
                }
        }
        mFaceBookSignInResult?.launch(FaceBookLogInDelegateActivity.user_auth)
    }

    private inner class SignInResult :
        ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return when (input) {
                FaceBookLogInDelegateActivity.user_auth ->
                    FaceBookLogInDelegateActivity.userAuth(context)

                else -> Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // Any other result code becomes an empty Intent, which onResult treats as no login.
            return if (resultCode == Activity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }


    companion object {
        private var mInstance: FaceBookSdkManager? = null
        private const val TAG = "FaceBookSdkManager"

        fun getInstance(): FaceBookSdkManager {
            // Creates the manager on the first call and returns the same one afterwards, so its
            // init block runs once.
            return mInstance ?: kotlin.run {
                val manager = FaceBookSdkManager()
                mInstance = manager
                manager
            }
        }
    }

    init {
        FacebookSdk.sdkInitialize(Agent.getContext())
    }
}
