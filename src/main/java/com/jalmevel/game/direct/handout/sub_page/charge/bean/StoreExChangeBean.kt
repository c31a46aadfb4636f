/*
 * One recharge order of /kktranPayList.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * StoreExChangeTab.create copies these fields into a table row as they are, pairing status with
 * status_name, which becomes an empty text when null.
 */
class StoreExChangeBean(
    @SerializedName("order_sn")
    val order_sn: String? = null,

    @SerializedName("add_time")
    val add_time: String? = null,

    @SerializedName("transfer_name")
    val transfer_name: String? = null,

    @SerializedName("money")
    val money: String? = null,

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("status_name")
    val status_name: String? = null,
)
