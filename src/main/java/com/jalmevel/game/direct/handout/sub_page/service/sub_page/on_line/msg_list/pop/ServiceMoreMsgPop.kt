/*
 * Shows the detailed answer for one customer-service question in a bottom popup. On creation it
 * binds its views, then posts questionId to the server while a StateLayout shows loading. The
 * reply is parsed into a title and HTML content, or an error text is shown instead.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.BottomPopupView
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.utils.hideSysUI
import com.jalmevel.game.supers.views.htmltextview.HtmlFormatter
import com.jalmevel.game.supers.views.htmltextview.HtmlFormatterBuilder
import com.jalmevel.game.supers.views.htmltextview.HtmlHttpImageGetter
import com.jalmevel.game.supers.views.statelayout.StateLayout
import com.jalmevel.game.utils.doPost
import org.json.JSONObject

class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {

  /** 标题 **/
  private var mTitle: TextView? = null

  /** 内容 **/
  private var mContent: TextView? = null

  private var mLoading: StateLayout? = null


  /** 问题id **/
  var questionId = ""

  override fun getImplLayoutId(): Int {
    return R.layout.agent_service_more_msg_pop
  }

  /**
   * Caps the popup at 70% of the app screen height; for example, 2000 px gives 1400.
   */
  override fun getMaxHeight(): Int {
    return (ScreenUtils.getAppScreenHeight() * .7f).toInt()
  }

  override fun onCreate() {
    super.onCreate()
    mTitle = findViewById(R.id.mTitle)
    mContent = findViewById(R.id.mContent)
    mLoading = findViewById(R.id.mLoading)

    findViewById<View>(R.id.mClear).setOnClickListener {
      dismiss()
    }
    getServiceMoreMsgMore()
  }

  override fun onDismiss() {
    super.onDismiss()
    (activity as? AppCompatActivity)?.hideSysUI()
  }

  /** 请求数据  **/
  private fun getServiceMoreMsgMore() {
    mLoading?.showLoading()
    // Sends the form field question_id; an empty id is still posted as is.
    val request = "/kkservingQuInfo".doPost(listOf("question_id" to questionId))
    request.forRequestString {
      if (it.isSuccess) {
        try {
          parseData(it.json)
          mLoading?.showContent()
        } catch (e: Exception) {
          e.printStackTrace()
          mLoading?.setErrorTextEx(Agent.getContext().getString(R.string.agent_data_exception))
          mLoading?.showError()
        }
      } else {
        mLoading?.apply {
          // Shows the request's own error message when one exists, otherwise the generic
          // no-network text.
          setErrorTextEx(it.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network))
        }
        mLoading?.showError()
      }

    }
  }

  private fun parseData(json: String) {
    val jsonObject = JSONObject(json)
    val info = jsonObject.getJSONObject("info")
    // optString yields an empty string for a missing field, so the title is blanked rather than
    // failing.
    mTitle?.text = info.optString("title")
    val content = info.optString("content")
    // Renders the content as HTML, and HtmlHttpImageGetter loads any embedded images over HTTP
    // into mContent.
    mContent?.text = HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(content).setImageGetter(HtmlHttpImageGetter(mContent, true)))
  }
}
