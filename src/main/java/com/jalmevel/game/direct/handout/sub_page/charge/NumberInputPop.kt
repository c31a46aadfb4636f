/*
 * Popup to type a number for a money cell: a quantity when mType is "GoodsNum", otherwise a custom
 * amount. text holds what was confirmed ("" when the popup was closed without confirming).
 */
package com.jalmevel.game.direct.handout.sub_page.charge

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.charge.bean.ChargeItem

class NumberInputPop(context: Context) : CenterPopupView(context) {
    var mSelectedItem: ChargeItem? = null
    var mType: String = ""
    var text: String = ""
        private set

    override fun getImplLayoutId(): Int = R.layout.agent_main_charge_number_input_pop

    override fun onCreate() {
        super.onCreate()
        val isGoodsNum = mType == "GoodsNum"
        findViewById<TextView>(R.id.mTitle)?.text = mSelectedItem?.name
        val input = findViewById<EditText>(R.id.mInput)
        input?.setHint(if (isGoodsNum) R.string.agent_charge_num_hint else R.string.agent_charge_custom_hint)
        input?.inputType = if (isGoodsNum) InputType.TYPE_CLASS_NUMBER
        else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        findViewById<View>(R.id.mConfirm)?.setOnClickListener {
            text = input?.text?.toString()?.trim() ?: ""
            dismiss()
        }
    }
}
