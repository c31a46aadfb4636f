/*
 * Shows a centered popup with two buttons, and both of them dismiss it. Only the tips_pw button
 * sets the public tips_pw flag, which the owner reads in its dismiss callback. Every dismissal
 * hides the system UI again.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.account_setting

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.jalmevel.game.R
import com.jalmevel.game.supers.utils.hideSysUI

class AccountSettingPop(context: Context) : CenterPopupView(context) {

    var tips_pw: Boolean = false

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tips_pw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    /**
     * Caps the width at 60% of the app screen width, for example 1080 px gives 648 px.
     */
    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.6f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.agent_main_account_setting_pop
    }
}
