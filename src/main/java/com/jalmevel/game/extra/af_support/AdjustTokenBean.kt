/*
 * Holds one event name and its Adjust event token, as parsed by Gson from the "name" and "token"
 * keys.
 */
package com.jalmevel.game.extra.af_support

import com.google.gson.annotations.SerializedName

data class AdjustTokenBean(
    @SerializedName("name") val name: String,
    @SerializedName("token") val token: String,
) {
    override fun toString(): String {
        return "AdjustTokenBean(name='$name', token='$token')"
    }
}
