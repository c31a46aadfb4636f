package com.jalmevel.game.direct.handout.sub_page.service

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.jalmevel.game.R

/**
 * Tells the user the contact was copied and asks whether to open the app; onIntent is true once
 * the user chose to open it.
 */
class ServiceCopyPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    var mTitle: String = ""
    var onIntent: Boolean = false

    override fun getImplLayoutId(): Int = R.layout.agent_service_copy_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.mTitle)?.text = mTitle
        findViewById<View>(R.id.mCancel)?.setOnClickListener(this)
        findViewById<View>(R.id.mConfirm)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        onIntent = v?.id == R.id.mConfirm
        dismiss()
    }
}
