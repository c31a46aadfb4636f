// Stand-in for the TikTok Open SDK (Login Kit, not served by the registry): TikTok's consent step grants at once and answers on the redirect URI.
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.util.UUID

class AuthApi(private val activity: Activity) {

    /** Plays the TikTok app's part: the player grants the request, and the code comes back on the redirect URI. */
    fun authorize(request: AuthRequest): Boolean {
        val uri = Uri.parse(request.redirectUri).buildUpon()
            .appendQueryParameter("code", "tt-" + UUID.randomUUID().toString().replace("-", ""))
            .appendQueryParameter("scopes", request.scope)
            .appendQueryParameter("state", request.state ?: "")
            .build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(activity.packageName))
        return true
    }

    /** Reads the redirect: null when the intent is not an answer on redirectUrl. */
    fun getAuthResponseFromIntent(intent: Intent?, redirectUrl: String): AuthResponse? {
        val data = intent?.data ?: return null
        if (!data.toString().startsWith(redirectUrl)) return null
        val error = data.getQueryParameter("error")
        return AuthResponse(
            authCode = data.getQueryParameter("code") ?: "",
            state = data.getQueryParameter("state"),
            grantedPermissions = data.getQueryParameter("scopes") ?: "",
            errorCode = if (error == null) 0 else -1,
            errorMsg = null,
            authError = error,
            authErrorDescription = data.getQueryParameter("error_description")
        )
    }

    data class AuthResponse(
        val authCode: String,
        val state: String?,
        val grantedPermissions: String,
        val errorCode: Int,
        val errorMsg: String?,
        val authError: String?,
        val authErrorDescription: String?
    )
}
