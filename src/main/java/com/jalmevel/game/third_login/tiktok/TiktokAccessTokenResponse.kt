/*
 * Holds a TikTok access-token reply decoded by Gson, with SerializedName mapping each snake_case
 * JSON key to a camelCase property. Keep stops shrinking tools from renaming or removing the
 * class, so reflection still finds these fields.
 */
package com.jalmevel.game.third_login.tiktok

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TiktokAccessTokenResponse(@SerializedName("open_id") val openid: String,
                                     @SerializedName("scope") val scope: String,
                                     @SerializedName("access_token") val accessToken: String,
                                     @SerializedName("expires_in") val expiresIn: Long,
                                     @SerializedName("refresh_token") val refreshToken: String,
                                     @SerializedName("refresh_expires_in") val refreshExpiresIn: Long,
                                     @SerializedName("token_type") val tokenType: String)
