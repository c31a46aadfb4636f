/*
 * One cell of the recharge money grid: a fixed amount bought in a quantity, or (isCus) a custom
 * amount the user types, converted through /kkpayRa into mCusMoneyRate mCusMoneyUnit.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

class ChargeItem(
    @SerializedName("pay_id")
    val pay_id: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("money")
    val money: String? = null,

    @SerializedName("isCus")
    val isCus: Boolean = false,
) {
    var goods_num: Int = 0
    var ui_pos: Int = -1

    @Transient
    var parent: ChargeBeanInfoAccountType? = null

    var mCusMoney: String = ""
    var mCusMoneyRate: String = ""
    var mCusMoneyUnit: String = ""

    fun payId(): String = pay_id ?: ""

    fun goodsNumText(): String = goods_num.toString()

    /** A typed quantity; text that is not a number leaves the quantity as it was. */
    fun setGoodsNum(text: String) {
        text.trim().toIntOrNull()?.let { goods_num = it }
    }

    fun isCusMoneyZero(): Boolean = (mCusMoney.toDoubleOrNull() ?: 0.0) == 0.0

    fun onMoney(): String {
        val currency = parent?.currency ?: ""
        if (!isCus) {
            return "${money ?: ""} $currency"
        }
        return if (isCusMoneyZero()) "" else "$mCusMoney $currency ≈ $mCusMoneyRate $mCusMoneyUnit"
    }
}
