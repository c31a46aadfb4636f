/*
 * Wraps the Twitter Kit SDK for third-party login in one lazily created instance. twitterInit has
 * to run before any login, because it initializes Twitter with the consumer key and secret stored
 * in string resources. logIn saves the caller's AuthTwitterCallback and opens
 * SevenPlayTwitterActivity, while authTwitter runs the shared TwitterAuthClient from an activity.
 * The client only reports back after onActivityResult forwards the activity result to it. On
 * success the saved callback gets a ThirdLoginInfo and is then dropped, and the page callback is
 * told to close.
 */
package com.jalmevel.game.third_login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo

class SevenPlayTwitterManager {
    companion object {
        private const val TAG = "TwitterManager"
        private var mManager: SevenPlayTwitterManager? = null
        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun getInstance(): SevenPlayTwitterManager {
            if (mManager != null) {
                return mManager!!
            } else {
                mManager = SevenPlayTwitterManager()
                return mManager!!
            }
        }
    }

    interface AuthTwitterCallback {
        fun success(info: ThirdLoginInfo)
    }

    interface AuthTwitterPageCallback {
        fun close(error: String?)
    }

    /**
     * Set by logIn and cleared after the first success, so one login delivers at most one result;
     * a failure leaves it in place.
     */
    private var mAuthTwitterCallback: AuthTwitterCallback? = null
    /**
     * Built on first use and shared by authTwitter, logOut and onActivityResult, so the activity
     * result reaches the client that started authorization.
     */
    private val mTwitterAuthClient by lazy { TwitterAuthClient() }

    private fun twitterKey(): String {
        return Agent.getContext().getString(R.string.agent_twitter_consumer_key)
    }
    private fun twitterSecret(): String {
        return Agent.getContext().getString(R.string.agent_twitter_consumer_secret)
    }

    fun authTwitter(activity: Activity, mAuthTwitterPageCallback: AuthTwitterPageCallback?) {
        mTwitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession?>?) {
                val userName = result?.data?.userName ?: ""
                // A missing session gives the text "null" here, since toString on a null Long
                // returns "null", while userName falls back to "".
                val userId = (result?.data?.userId).toString()
                Log.i("userName", userName)
                Log.i("userId", userId)
                mAuthTwitterCallback?.success(ThirdLoginInfo("twitter", userId, mNickName = userName))
                // Cleared so a later success without a fresh logIn cannot reach the previous
                // caller.
                mAuthTwitterCallback = null
                // Passing null marks success for the page; the failure path always passes a
                // non-null message, even if that message is "".
                mAuthTwitterPageCallback?.close(null)
            }

            override fun failure(exception: TwitterException?) {
                // Cancels any pending authorization before reporting, so the next authTwitter call
                // starts fresh.
                mTwitterAuthClient.cancelAuthorize()
                Log.d(TAG, "failure: " + exception?.message)
                mAuthTwitterPageCallback?.close(exception?.message ?: "")
            }

        })
    }

    fun logIn(activity: Activity, mAuthTwitterCallback: AuthTwitterCallback?) {
        this.mAuthTwitterCallback = mAuthTwitterCallback
        SevenPlayTwitterActivity.entry(activity)
    }

    fun logOut() {
        mTwitterAuthClient.cancelAuthorize()
        // Clearing the active session means the next login asks the user to authorize again.
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or the authorize callback above
     * never fires.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    fun twitterInit() {
        val twitterAuthConfig = TwitterAuthConfig(twitterKey(), twitterSecret())
        val twitterConfig = TwitterConfig.Builder(Agent.getContext())
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(twitterAuthConfig)
                .debug(true)
                .build()
        // Debug logging is on because of DefaultLogger(Log.DEBUG) and debug(true).
        Twitter.initialize(twitterConfig)
    }
}
