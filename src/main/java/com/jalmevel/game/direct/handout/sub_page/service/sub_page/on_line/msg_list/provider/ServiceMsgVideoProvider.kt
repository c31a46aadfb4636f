/*
 * Binds and handles one customer-service video message row. convert shows the nickname, time,
 * avatar and a thumbnail loaded from the trimmed content. A debounced tap on the thumbnail opens a
 * video popup. Unlike the image rows, the popup opens only when the adapter has an attached
 * fragment, and that fragment's view width sets the popup width. With no fragment, the tap does
 * nothing.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider

/**
 * 联系客服视频消息
 * @see ServiceMsgVideoBean
 */
class ServiceMsgVideoProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // Only mVideo is registered as a child click view, so it is the only id onChildClick can
        // see from this provider.
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getItemViewType(): Int {
        return ServiceMsgVideoBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_provider_service_video_bean
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row's layout position on the model at each bind, or 0 when there is no
        // holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        val content = (mChatModel?.content ?: "").trim()
        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, content)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mVideo -> {
                val attachFragment: AgentFragment? = adapter?.attachFragment
                // Both checks must pass. A repeat tap inside the debounce window or a missing
                // fragment skips the popup, and requireView is reached only with a non-null
                // fragment.
                if (DebouncingUtils.isValid(view) && attachFragment != null) {
                    val width = attachFragment.requireView().width
                    // Uses the full app screen height with no margin, as both the max height and
                    // the fixed popup height.
                    val height = ScreenUtils.getAppScreenHeight()
                    val pop = VideoViewPop(context)
                    val mChatModel = data.mChatModel
                    // The cover path and the playback path take the same trimmed video value,
                    // which is empty when the model or the field is null.
                    pop.mVideoCoverPath = (mChatModel?.video ?: "").trim()
                    pop.mVideoPath = (mChatModel?.video ?: "").trim()
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(width)
                        .maxHeight(height)
                        .popupHeight(height)
                        .asCustom(pop)
                        .show()
                }
            }
        }
    }

}
