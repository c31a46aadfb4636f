/*
 * Gson model for the charge info: an optional payment title and description, an optional list of
 * account types, and a mutable index into that list that starts at -1.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBeanInfo(
    @SerializedName("payDescriptionTitle")
    val payDescriptionTitle: String? = null, //描述标题

    @SerializedName("payDescription")
    val payDescription: String? = null, //支付描述

    @SerializedName("accountTypeListIndexOfSelected")
    var accountTypeListIndexOfSelected: Int = -1,

    @SerializedName("accountTypeList")
    val accountTypeList: List<ChargeBeanInfoAccountType>? = null
)
