package com.jalmevel.game.supers.models.paying

import java.io.Serializable

/**
 * One game order, built by RemitModelBuilder and passed to TransactActivity as an Intent extra.
 * payType is filled from the channel the player picks.
 */
class PayingModel(
    val payId: String,
    val order: String,
    var payType: String?,
    val money: String,
    val level: String,
    val roleName: String,
    val roleId: String,
    val info: String,
    val ext: String,
    val server: String,
    val uId: String?,
    val token: String?,
    val isOnlyQueryHistory: Boolean,
    val currencyUnit: String
) : Serializable {

    /**
     * Every field as a request parameter (/pay and the custom conversion page).
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "payId" to payId,
            "order" to order,
            "payType" to payType,
            "money" to money,
            "level" to level,
            "roleName" to roleName,
            "roleId" to roleId,
            "info" to info,
            "ext" to ext,
            "server" to server,
            "uId" to uId,
            "token" to token,
            "onlyQueryHistory" to isOnlyQueryHistory,
            "currencyUnit" to currencyUnit
        )
    }
}
