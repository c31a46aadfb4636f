/*
 * One account type (transfer channel) of the recharge page with its currency, money grid and the
 * items the user has selected in it. A custom amount is paid alone.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

class ChargeBeanInfoAccountType(
    @SerializedName("transfer_id")
    val transfer_id: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("moneyList")
    val moneyList: List<ChargeItem>? = null,
) {
    @Transient
    var chargeItemSelectedList: MutableList<ChargeItem>? = ArrayList()

    fun addItem(item: ChargeItem) {
        val list = chargeItemSelectedList ?: ArrayList<ChargeItem>().also { chargeItemSelectedList = it }
        if (item.isCus) list.clear() else list.removeAll { it.isCus }
        if (!list.contains(item)) list.add(item)
        if (!item.isCus && item.goods_num < 1) item.goods_num = 1
    }

    fun cusItem(): ChargeItem? = chargeItemSelectedList?.firstOrNull { it.isCus }
}
