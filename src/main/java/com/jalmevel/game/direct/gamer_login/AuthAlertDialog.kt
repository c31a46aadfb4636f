/*
 * Centered popup that asks the player to accept the terms. Its message is the server's protocol
 * text followed by a tip whose linked part opens the privacy policy in a web view. Refusing swaps
 * the first layout for the second and keeps the popup open. Agreeing sets isAgree and dismisses,
 * so isAgree holds the choice once the popup closes.
 */
package com.jalmevel.game.direct.gamer_login

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.web.WebViewActivity
import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.utils.hideSysUI
import com.jalmevel.game.supers.utils.StyledSpannableString

class AuthAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {
  var isAgree = false
  private var mFirstLayout: View? = null
  private var mSecondLayout: View? = null

  override fun getImplLayoutId(): Int {
    return R.layout.agent_main_login_alert_dialog
  }

  /**
   * Caps the width at 60% of the screen width; for example, a 1080 px screen gives 648 px.
   */
  override fun getMaxWidth(): Int {
    return (ScreenUtils.getScreenWidth() * 0.6f).toInt()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.btn_nu_agree -> {
        isAgree = false
        mSecondLayout?.visibility = VISIBLE
        mFirstLayout?.visibility = GONE
      }
      R.id.btn_agree -> {
        isAgree = true
        dismiss()
      }
    }
  }

  override fun onCreate() {
    super.onCreate()
    mFirstLayout = findViewById(R.id.mFirstLayout)
    mSecondLayout = findViewById(R.id.mSecondLayout)
    val btnId = intArrayOf(R.id.btn_agree, R.id.btn_nu_agree)
    // Wires both ids in btnId to this listener; the range 0..1 must match the array's size.
    for (i in 0..1) {
      val button = findViewById<View>(btnId[i])
      button.setOnClickListener(this)
    }

    val tv = findViewById<TextView>(R.id.tv_message_content)
    //让消息可以点击,跳转网页
    tv.movementMethod = LinkMovementMethod.getInstance()

    var protocol = Agent.getConfigurator().gameApiUrl?.protocol

    // A missing protocol becomes empty. In a present one, each literal backslash-n pair is turned
    // into a real line break, so text stored as a\nb shows on two lines.
    if (protocol == null) {
      protocol = ""
    } else {
      if (protocol.isNotEmpty()) {
        protocol = protocol.replace("\\n", "\n")
      }
    }
    val context = Agent.getContext()
    val str_tip = context.getString(R.string.agent_login_tip_2)
    val str_all_tip = context.getString(R.string.agent_str_login_alert_dialog_content,
      str_tip)

    // The protocol text comes first and the localized tip paragraph follows directly after it.
    var str = protocol + str_all_tip

    // Styles str_all_tip and then str_tip inside it, giving str_tip the link color and a click
    // that opens the privacy policy URL from AgentApi.
    tv.text = StyledSpannableString(this.context, str).first(str_all_tip).bold().first(str_tip)
      .textColor(R.color.agent_login_link)
      .onClick(tv, R.color.agent_login_link) {

        WebViewActivity.entry(Agent.getContext(),
          Agent.getContext().getString(R.string.agent_str_privacy_policy),
          url = AgentApi.policyUrl())
      }
  }

  override fun onDismiss() {
    super.onDismiss()
    // Hides the system UI again once the popup closes.
    hideSysUI(context)
  }
}
