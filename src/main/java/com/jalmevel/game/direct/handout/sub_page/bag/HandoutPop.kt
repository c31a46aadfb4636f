/*
 * Shows a centered popup for one gift. When created, it requests the gift's details from the
 * server and fills in the description, usage text and redemption code; the user can then copy the
 * code. setGiftId must be called before the popup is shown, because onCreate starts the request
 * with the current id. A StateLayout switches between loading, content and error states.
 */
package com.jalmevel.game.direct.handout.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.hideSysUI
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.statelayout.StateLayout
import com.jalmevel.game.utils.doPost
import org.json.JSONObject

class HandoutPop(context: Context) : CenterPopupView(context), View.OnClickListener {
  private var mStateLayout: StateLayout? = null
  private var info: TextView? = null
  private var methods: TextView? = null
  private var copy: TextView? = null
  private var mGiftId = ""
  /**
   * Takes the longer screen side, so on a 1080x2340 screen the popup is 2340 / 2 = 1170 px wide in
   * either orientation.
   */
  private val mScreenWidth = Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
  private var code: String = ""

  override fun getImplLayoutId(): Int {
    return R.layout.agent_main_gift_bag_pop
  }

  override fun getMaxWidth(): Int {
    return (0.5f * mScreenWidth.toFloat()).toInt()
  }

  override fun getPopupWidth(): Int {
    return (0.5f * mScreenWidth.toFloat()).toInt()
  }

  override fun onClick(v: View?) {
    if (v?.id == R.id.cs_gb_item_get) {
      // The code stays empty until a response is parsed, so taps before that are ignored.
      if (code.isEmpty()) return
      ClipboardUtils.copyText(code)
      // A non-numeric gift id is reported as 0.
      AnalyticsEventUtil.getInstance().receiveLevelPackageEvent(mGiftId.toIntOrNull() ?: 0)
      ToastView.toastInfo(Agent.getContext(), Agent.getContext().getString(R.string.agent_july_copy).tr()+":"+code)
    }
  }

  override fun onCreate() {
    super.onCreate()
    mStateLayout = findViewById(R.id.mLoading)
    info = findViewById(R.id.cs_gb_dia_info)
    methods = findViewById(R.id.cs_gb_dia_methods)
    copy = findViewById(R.id.cs_gb_item_get)
    findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
    this.getGift()
  }

  override fun onDismiss() {
    super.onDismiss()
    context.hideSysUI()
  }

  private fun getGift() {
    mStateLayout?.showLoading()
    // A failed request shows the exception message, or a no-network string when there is none. A
    // reply that cannot be parsed also ends in the error state.
    doPost("/kkpack", listOf("id" to mGiftId)).forRequestString { response ->
      if (response.isSuccess) {
        try {
          parseGift(response.json)
          mStateLayout?.showContent()
        } catch (e: Exception) {
          e.printStackTrace()
          mStateLayout?.showError()
        }
      } else {
        mStateLayout?.setErrorTextEx(
          response.e?.message?: Agent.getContext().getString(R.string.agent_str_not_network)
        )
        mStateLayout?.showError()
      }
    }
  }

  private fun parseGift(response: String) {
    val obj = JSONObject(response)
    val content = obj.optString("content")
    // explain and code are required: getString throws when either is missing, and getGift turns
    // that into the error view.
    val methods = obj.getString("explain")
    code = obj.getString("code")

    var str = code
    // Only the button label is cut to 8 characters, e.g. ABCDEFGHIJ shows ABCDEFGH. The full code
    // is still what gets copied.
    if (str.length > 8) str = str.substring(0, 8)
    copy?.text = Agent.getContext().getString(R.string.agent_str_copy_conversion_code_1, str)
    this.methods?.text = methods
    info?.text = content
  }

  fun setGiftId(mGiftId: String): HandoutPop {
    this.mGiftId = mGiftId
    return this
  }

}
