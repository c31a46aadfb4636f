/*
 * Binds chat rows that show a user's video message. Each row shows the sent time, the read status,
 * a thumbnail and the avatar, and a tap on the thumbnail opens a full-window video popup. The init
 * block registers the thumbnail as a child click target, and that registration is what routes its
 * taps into onChildClick.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider

class UserMsgVideoProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    override fun getItemViewType(): Int = UserVideoBean.onItemType()

    override fun getLayoutId(): Int = R.layout.agent_provider_user_video

    init {

        addChildClickViewIds(R.id.mVideo)

    }

    override fun convert(recyclerViewHolder: RecyclerViewHolder?, data: OnLineMsgBean) {
        val mChatModel = data.mChatModel

        // Stores the row's adapter position on the model; when there is no holder it falls back to
        // 0.
        mChatModel?.uiPos = recyclerViewHolder?.layoutPosition ?: 0

        // The thumbnail URL comes from the message content field, trimmed, and missing values bind
        // as empty strings.
        recyclerViewHolder?.setText(R.id.mTime, mChatModel?.dateStr)?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)?.setImageNetUrlNor(R.id.mVideo, (mChatModel?.content ?: "").trim())?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    // 这里是监听子View的点击事件，区别于父View的点击
    override fun onChildClick(recyclerViewHolder: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(recyclerViewHolder, view, data, position)

        if (view.id == R.id.mVideo) {
            val attachFragment = adapter?.attachFragment

            // Drops quick repeat taps on the same view, and does nothing when the adapter has no
            // attached fragment.
            if (DebouncingUtils.isValid(view) && attachFragment != null) {
                // requireView throws if the fragment has no view yet; the popup width follows the
                // fragment, and its height follows the app screen height.
                val mW = attachFragment.requireView().width
                val mH = ScreenUtils.getAppScreenHeight()

                /*full window custom PopupView*/
                val pop = VideoViewPop(this.context)

                val mChatModel = data.mChatModel

                pop.mVideoCoverPath = (mChatModel?.video ?: "").trim()
                pop.mVideoPath = (mChatModel?.video ?: "").trim()

                // Status and navigation bars are turned off, and the max height and popup height
                // both equal the screen height, so the popup fills the window.
                XPopup.Builder(this.context).hasStatusBar(false).hasNavigationBar(false).maxWidth(mW).maxHeight(mH).popupHeight(mH).asCustom(
                        pop
                ).show()
            }

        }
    }
}
