/*
 * Binds and handles one row for the user's own text message. convert shows the trimmed content in
 * mTitle along with the time, the read-status text and the avatar. A long press on mTitle copies
 * the message and shows a toast. At each bind the bubble is tagged with this provider's name and
 * the text. The bubble is measured again every time the row attaches to the window.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.views.bubble.BubbleLayout

/**
 * 用户文本消息
 * @see UserMsgBean
 */
class UserMsgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        addChildLongClickViewIds(R.id.mTitle)
    }

    override fun getItemViewType(): Int {
        return UserMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_provider_user_msg
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row's layout position on the model at each bind, or 0 when there is no
        // holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        val content = (mChatModel?.content ?: "").trim()
        helper?.setText(R.id.mTitle, content)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        // The fixed prefix keeps this tag apart from a service bubble that holds the same text.
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "UserMsgProvider $content"
    }

    override fun onChildLongClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int): Boolean {
        when (view.id) {
            R.id.mTitle -> {
                val mChatModel = data.mChatModel
                // Copies the text the bubble shows, or an empty string when the model is null.
                ClipboardUtils.copyText(mChatModel?.content ?: "")

                ToastView.toastInfo(
                    Agent.context,
                    Agent.context.getString(R.string.agent_july_copy)
                )
            }
        }
        // The copy and the toast run before the base handler, and the base handler's result is
        // returned unchanged.
        return super.onChildLongClick(helper, view, data, position)
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        val bubbleLayout = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
        // Zero for both specs means UNSPECIFIED with size 0, so the bubble measures at its
        // content's own size, with no limit from the parent.
        bubbleLayout.measure(0, 0)
    }

}
