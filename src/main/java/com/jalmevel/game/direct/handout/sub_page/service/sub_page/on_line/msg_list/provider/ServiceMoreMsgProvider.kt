/*
 * Renders a chat row for a customer-service "more" message, showing title, service name, time,
 * description and avatar. Tapping the bubble or the pop text opens ServiceMoreMsgPop for the row's
 * questionId. The popup is sized to the attached fragment's view, or to the screen when no
 * fragment is attached.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider
import com.jalmevel.game.supers.views.bubble.BubbleLayout

/** 客服更多消息  **/
class ServiceMoreMsgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

  companion object {
    private const val TAG = "ServiceMoreMsgProvider"
  }

  init {
    // Registers both views so that taps on them reach onChildClick.
    addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
  }

  override fun getItemViewType(): Int {
    return ServiceMoreMsgBean.onItemType()
  }

  override fun getLayoutId(): Int {
    return R.layout.agent_provider_service_more_msg_bean
  }

  override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
    val mChatModel = item.mChatModel
    // Records the row's adapter position on the model; it falls back to 0 when there is no holder.
    mChatModel?.uiPos = helper?.layoutPosition ?: 0
    // An empty title falls back to the trimmed content; for example, title "" and content " Hi "
    // show "Hi". A null title or model leaves the title null.
    val title = if (mChatModel?.title?.isEmpty() == true) {
      mChatModel.content.trim()
    } else {
      mChatModel?.title
    }
    helper?.setText(R.id.mTitle, title)?.setText(R.id.mServiceName, mChatModel?.serviceNick)?.setText(R.id.mTime, mChatModel?.dateStr)?.setText(R.id.mDes, mChatModel?.description)
        ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

    // The tag joins TAG and the title, as in "ServiceMoreMsgProvider Hi".
    val tag = "${TAG} $title"
    helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = tag
  }

  override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
    super.onViewAttachedToWindow(holder)
    val bubbleLayout = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
    // Measures the bubble with unspecified constraints as the row appears, so it has a measured
    // size before layout.
    bubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
  }

  override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
    super.onChildClick(helper, view, data, position)
    when (view.id) {
      R.id.mBubbleLayout,
      R.id.mPopTv,
      -> {
        Log.d(TAG, "onChildClick: ")
        // Ignores repeated taps on the same view within DebouncingUtils' interval.
        if (!DebouncingUtils.isValid(view)) {
          return
        }
        val mChatModel = data.mChatModel
        ServiceMoreMsgPop(context).apply {
          // Uses the fragment view's width when a fragment is attached, otherwise 70% of the
          // screen width; for example, 1080 gives 756.
          val fragmentWidth = adapter?.attachFragment?.requireView()?.width
                  ?: ScreenUtils.getAppScreenWidth() * .7f
          val fragmentHeight = adapter?.attachFragment?.requireView()?.height
                  ?: ScreenUtils.getAppScreenHeight()
          questionId = mChatModel?.questionId ?: ""
          // Both system bars are excluded, and the height cap is the fragment or screen height
          // minus 42 dp.
          XPopup.Builder(context).hasStatusBar(false).hasNavigationBar(false).maxWidth(fragmentWidth.toInt())
              .maxHeight(fragmentHeight - SizeUtils.dp2px(42f)).asCustom(this).show()
        }
      }

    }
  }


}
