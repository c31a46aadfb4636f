// Stand-in for the TikTok Open SDK (Login Kit, not served by the registry): the authorization request.
package com.tiktok.open.sdk.auth

data class AuthRequest(
    val clientKey: String,
    val scope: String,
    val redirectUri: String,
    val codeVerifier: String,
    val state: String? = null
)
