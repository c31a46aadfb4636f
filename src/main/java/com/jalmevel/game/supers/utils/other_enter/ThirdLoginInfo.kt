/*
 * Serializable record of a third-party login, serialized by Gson under names equal to its
 * properties. mEvent is the only mutable field and defaults to empty.
 */
package com.jalmevel.game.supers.utils.other_enter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ThirdLoginInfo(
        @SerializedName("mType")
        val mType: String,

        @SerializedName("mOpenID")
        val mOpenID: String,

        @SerializedName("mEvent")
        var mEvent: String = "",

        @SerializedName("mNickName")
        val mNickName: String
) : Serializable
