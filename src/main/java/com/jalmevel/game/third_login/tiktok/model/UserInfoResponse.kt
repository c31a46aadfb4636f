/*
 * Gson shapes for the user-info reply: both top-level parts and every field are nullable, so a
 * missing key reads as null. @Keep stops shrinking from removing or renaming these classes.
 */
package com.jalmevel.game.third_login.tiktok.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Body of /v2/user/info/: data.user on success, error.code other than "ok" on failure.
 */
@Keep
data class UserInfoResponse(@SerializedName("data") val data: Data?,
                            @SerializedName("error") val error: Error?) {
    @Keep
    data class Data(@SerializedName("user") val user: User?)

    @Keep
    data class User(@SerializedName("open_id") val openId: String?,
                    @SerializedName("display_name") val displayName: String?)

    @Keep
    data class Error(@SerializedName("code") val code: String?,
                     @SerializedName("message") val message: String?)
}
