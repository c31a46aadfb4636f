/*
 * Models a server reply envelope read by Gson, with a numeric code, an extend string and an
 * optional message, and the payload under the key that dataKey returns.
 */
package com.jalmevel.game.supers.agent_assiter

import com.google.gson.annotations.SerializedName
import com.jalmevel.game.supers.utils.tr

data class FuelResultWrapper(
        @SerializedName("code")
        var code: Int,
        @SerializedName("extend")
        val extend: String,
        @SerializedName("message")
        val message: String? = tr(AgentConfigurator.getInstance().requestWaitingMsgId)
) {

    /**
     * Gson can leave message null despite the default, so the waiting text is supplied again here.
     */
    fun msg() = message
            ?: tr(AgentConfigurator.getInstance().requestWaitingMsgId)

    fun dataKey(): String {
        return "data"
    }

    fun isSuccess(): Boolean {
        // Only code 200 counts as success.
        return code == 200
    }

}
