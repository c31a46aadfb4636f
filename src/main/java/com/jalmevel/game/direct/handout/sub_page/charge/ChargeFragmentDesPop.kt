/*
 * Shows the recharge page's payment description once it has loaded.
 */
package com.jalmevel.game.direct.handout.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.charge.bean.ChargeBean

/**
 * Read in onCreate, so the bean has to be set before the popup is created; a null bean or info
 * leaves both texts empty.
 */
class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {
    var mChargeBean: ChargeBean? = null

    override fun getImplLayoutId(): Int = R.layout.agent_main_charge_des_pop

    override fun onCreate() {
        super.onCreate()
        // Missing views are skipped by the safe calls, and the close button only dismisses the
        // popup.
        findViewById<TextView>(R.id.mTitle)?.text = mChargeBean?.info?.payDescriptionTitle
        findViewById<TextView>(R.id.mContent)?.text = mChargeBean?.info?.payDescription
        findViewById<View>(R.id.mClose)?.setOnClickListener { dismiss() }
    }
}
