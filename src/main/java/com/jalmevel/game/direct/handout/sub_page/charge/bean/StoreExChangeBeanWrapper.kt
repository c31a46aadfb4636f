/*
 * Gson model of the recharge order list and its apply button label; either may be null.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

class StoreExChangeBeanWrapper(
    @SerializedName("list")
    val list: List<StoreExChangeBean>? = null,

    /** Label of the apply button. */
    @SerializedName("submitName")
    val submitName: String? = null,
)
