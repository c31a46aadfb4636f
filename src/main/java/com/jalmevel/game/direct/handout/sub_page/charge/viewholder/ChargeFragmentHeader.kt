/*
 * Header of the recharge page: one tab per account type and the total of the items selected in
 * the current type. Choosing a type fires mCallback, which reloads the money grid.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.charge.bean.ChargeBean
import com.jalmevel.game.direct.handout.sub_page.charge.bean.ChargeBeanInfoAccountType
import com.jalmevel.game.direct.handout.sub_page.charge.bean.ChargeItem

class ChargeFragmentHeader(context: Context) : LinearLayout(context) {
    /**
     * Invoked on every call rather than cached, so each method sees the bean the page holds at
     * that moment.
     */
    private var mEntityProvider: (() -> ChargeBean?)? = null
    /**
     * Run after every selection change, including the one upData makes.
     */
    private var mCallback: (() -> Unit)? = null
    private val mTypeLay: LinearLayout
    private val mTotalTv: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.agent_main_charge_fragment_header_view, this, true)
        mTypeLay = findViewById(R.id.mTypeLay)
        mTotalTv = findViewById(R.id.mTotalTv)
    }

    fun setMEntityProvider(mEntityProvider: () -> ChargeBean?) {
        this.mEntityProvider = mEntityProvider
    }

    fun setMCallback(mCallback: () -> Unit) {
        this.mCallback = mCallback
    }

    /**
     * Empty when the provider, bean, info or list is missing, so the callers below never handle
     * null.
     */
    private fun typeList(): List<ChargeBeanInfoAccountType> =
        mEntityProvider?.invoke()?.info?.accountTypeList ?: emptyList()

    /** The server's index, or the first type when it names none. */
    fun accountTypeListIndexOfSelected(): Int {
        val info = mEntityProvider?.invoke()?.info ?: return -1
        val size = typeList().size
        // With three types, a stored index of 5 or -1 gives 0; with no types, -1, which
        // accountTypeSelectedItem turns into null.
        return if (info.accountTypeListIndexOfSelected in 0 until size) info.accountTypeListIndexOfSelected
        else if (size > 0) 0 else -1
    }

    fun accountTypeSelectedItem(): ChargeBeanInfoAccountType? =
        typeList().getOrNull(accountTypeListIndexOfSelected())

    /** Rebuilds the tabs and selects the current type. */
    fun upData() {
        // Old tabs are removed first so repeated calls do not stack them, and each tab's child
        // index equals its list index, which select uses to mark it.
        mTypeLay.removeAllViews()
        typeList().forEachIndexed { index, type ->
            val tab = LayoutInflater.from(context)
                .inflate(R.layout.agent_main_charge_fragment_header_tab, mTypeLay, false) as TextView
            // A type without a name is labeled by its currency.
            tab.text = type.name ?: type.currency
            tab.setOnClickListener { select(index) }
            mTypeLay.addView(tab)
        }
        select(accountTypeListIndexOfSelected())
    }

    private fun select(index: Int) {
        // The choice is written back into the bean, so later lookups and the next upData resolve
        // to this type.
        mEntityProvider?.invoke()?.info?.accountTypeListIndexOfSelected = index
        for (i in 0 until mTypeLay.childCount) {
            mTypeLay.getChildAt(i).isSelected = i == index
        }
        // The total is recomputed for the newly chosen type before the callback reloads the money
        // grid.
        upDataMoney(null)
        mCallback?.invoke()
    }

    /**
     * Only the current type's selection is searched; ChargeItem does not override equals, so this
     * compares object identity.
     */
    fun containItem(item: ChargeItem?): Boolean =
        accountTypeSelectedItem()?.chargeItemSelectedList?.contains(item) == true

    fun addItem(item: ChargeItem?) {
        // The item's own parent wins over the current tab; that type's addItem keeps a custom
        // amount alone and raises the quantity to at least 1.
        item ?: return
        (item.parent ?: accountTypeSelectedItem())?.addItem(item)
    }

    fun removeItem(item: ChargeItem?) {
        // Removes only from the current type's selection.
        accountTypeSelectedItem()?.chargeItemSelectedList?.remove(item)
    }

    /** Shows the total of the selected items of the current type. */
    fun upDataMoney(item: ChargeItem?) {
        val type = accountTypeSelectedItem()
        // Fixed cells add money times quantity, custom cells their typed amount, and unparsable
        // text adds 0: "10" x 3 plus "2.5" x 2 gives 35.00.
        var total = 0.0
        type?.chargeItemSelectedList?.forEach {
            total += if (it.isCus) it.mCusMoney.toDoubleOrNull() ?: 0.0
            else (it.money?.toDoubleOrNull() ?: 0.0) * it.goods_num
        }
        // String.format uses the default locale, so the decimal separator follows the device.
        mTotalTv.text = context.getString(
            R.string.agent_charge_total, String.format("%.2f", total), type?.currency ?: ""
        )
    }
}
