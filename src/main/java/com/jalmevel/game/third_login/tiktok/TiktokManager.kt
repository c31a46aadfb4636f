/*
 * Runs a TikTok login in two steps. logIn stores the callback, makes a new PKCE code verifier and
 * sends an authorize request; accessTokens later sends the returned code with that same verifier
 * for a token, caches it under TOKEN_KEY and then fetches the user's open id and display name.
 * Failures of either request reach onAccessTokenFailed with a message from failure. logOut revokes
 * the cached token, clear drops the pending login, and one instance is shared through getInstance.
 */
package com.jalmevel.game.third_login.tiktok

import android.app.Activity
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.third_login.tiktok.model.UserInfoResponse
import com.jalmevel.game.third_login.tiktok.model.UserInfoTiktok
import com.jalmevel.game.third_login.tiktok.uitl.GetUserInfoService
import com.jalmevel.game.third_login.tiktok.uitl.NetworkUtils
import com.jalmevel.game.third_login.tiktok.uitl.TiktokACache
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * TikTok login: logIn asks TikTok for a code, which comes back to TiktokCallbackActivity on the
 * redirect URI; accessTokens trades it for a token and reads the account. The client key, secret
 * and redirect URI are string resources.
 */
class TiktokManager private constructor() {

    interface TiktokLoginCallBack {
        fun onAccessToken(info: ThirdLoginInfo)
    }

    interface TiktokAccessTokensCallBack {
        fun onAccessToken(userInfoTiktok: UserInfoTiktok)
        fun onAccessTokenFailed(msg: String)
    }

    var callBack: TiktokLoginCallBack? = null
    private var mAuthApi: AuthApi? = null
    /**
     * accessTokens sends this value, so it must still be the one from the logIn that produced the
     * code; a second logIn replaces it.
     */
    private var codeVerifier: String = ""
    private var grantedScope: String? = null

    private fun clientKey() = Agent.getContext().getString(R.string.agent_tiktok_client_key)
    private fun clientSecret() = Agent.getContext().getString(R.string.agent_tiktok_client_secret)
    fun redirectUri(): String = Agent.getContext().getString(R.string.agent_tiktok_redirect_uri)

    fun getAuthApi(): AuthApi? = mAuthApi

    fun logIn(activity: Activity, cb: TiktokLoginCallBack) {
        callBack = cb
        codeVerifier = PKCEUtils.generateCodeVerifier()
        // Kept so getAuthApi can return it until clear() runs.
        mAuthApi = AuthApi(activity).also {
            it.authorize(AuthRequest(clientKey(), SCOPE, redirectUri(), codeVerifier))
        }
    }

    fun updateGrantedScope(scope: String?) {
        grantedScope = scope
    }

    /**
     * Uses msg unless it is null or empty, else the localized auth failure text; an empty error
     * body, for example, gives that text.
     */
    private fun failure(msg: String?) = msg?.takeIf { it.isNotEmpty() } ?: R.string.agent_login_auth_failure.tr()

    fun accessTokens(authCode: String?, cb: TiktokAccessTokensCallBack) {
        val service = NetworkUtils.createApi(GetUserInfoService::class.java)
        // A null authCode is sent as an empty string.
        service.getAccessToken(authCode.orEmpty(), clientKey(), clientSecret(), "authorization_code", redirectUri(), codeVerifier)
            .enqueue(object : Callback<TiktokAccessTokenResponse> {
                override fun onResponse(call: Call<TiktokAccessTokenResponse>, response: Response<TiktokAccessTokenResponse>) {
                    val body = response.body()
                    val token: String? = body?.accessToken
                    // Retrofit gives no body for a non-2xx response, so the error body text, if
                    // any, becomes the message.
                    if (body == null || token.isNullOrEmpty()) {
                        cb.onAccessTokenFailed(failure(response.errorBody()?.string()))
                        return
                    }
                    // The token is cached before the user lookup, so logOut can revoke it even if
                    // that lookup fails.
                    TiktokACache.instance.put(TOKEN_KEY, token, body.expiresIn.toInt())
                    userInfo(service, token, cb)
                }

                override fun onFailure(call: Call<TiktokAccessTokenResponse>, t: Throwable) {
                    cb.onAccessTokenFailed(failure(t.message))
                }
            })
    }

    private fun userInfo(service: GetUserInfoService, token: String, cb: TiktokAccessTokensCallBack) {
        service.getUserInfo("Bearer $token").enqueue(object : Callback<UserInfoResponse> {
            override fun onResponse(call: Call<UserInfoResponse>, response: Response<UserInfoResponse>) {
                val user = response.body()?.data?.user
                // A missing body, user or open id each count as failure; the error message from
                // the body is used before the raw error body.
                if (user?.openId.isNullOrEmpty()) {
                    cb.onAccessTokenFailed(failure(response.body()?.error?.message ?: response.errorBody()?.string()))
                } else {
                    // openId is non-empty here; a missing display name becomes "".
                    cb.onAccessToken(UserInfoTiktok(user?.openId.orEmpty(), user?.displayName.orEmpty()))
                }
            }

            override fun onFailure(call: Call<UserInfoResponse>, t: Throwable) {
                cb.onAccessTokenFailed(failure(t.message))
            }
        })
    }

    /** Revokes the cached token at TikTok and forgets it. */
    fun logOut() {
        val token = TiktokACache.instance.getAsString(TOKEN_KEY)
        // The cache entry is cleared before the revoke request is sent, and that request's outcome
        // is ignored, so a failed revoke is not retried.
        if (token.isEmpty()) return
        TiktokACache.instance.put(TOKEN_KEY, "")
        NetworkUtils.createApi(GetUserInfoService::class.java)
            .revokeAccess(clientKey(), clientSecret(), token)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {}
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            })
    }

    /** Drops the pending login once the callback screen has closed. */
    fun clear() {
        callBack = null
        mAuthApi = null
    }

    companion object {
        private const val SCOPE = "user.info.basic"
        private const val TOKEN_KEY = "tiktok_access_token"
        private var mInstance: TiktokManager? = null

        fun getInstance(): TiktokManager {
            // Created on the first call and reused afterwards.
            return mInstance ?: TiktokManager().also { mInstance = it }
        }
    }
}
