/*
 * Binds and handles one row for the user's own image message. convert shows the time, the
 * read-status text, the avatar and the picture from the trimmed content. A debounced tap on the
 * picture opens a preview popup sized the same way as the service image preview. The cell and the
 * preview both read the same trimmed content, so they load one address.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider

/**
 * 用户图片消息
 * @see UserMsgImgBean
 */
class UserMsgImgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // Registers mImg as a child click view so that taps on it can reach onChildClick; this
        // provider registers no other id.
        addChildClickViewIds(R.id.mImg)
    }

    override fun getItemViewType(): Int {
        return UserMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_provider_user_msg_img
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row's layout position on the model at each bind, or 0 when there is no
        // holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mImg -> if (DebouncingUtils.isValid(view)) {
                val mChatModel = data.mChatModel
                val pop = ImgPreviewPop(context)
                pop.imgUrl = (mChatModel?.content ?: "").trim()

                val adapter = adapter
                val attachFragment = adapter?.attachFragment
                // The width follows the host fragment's view when both the adapter and the
                // fragment exist, and otherwise is 70% of the app screen width: for example, 1080
                // px gives 756 px.
                val width = if (adapter == null || attachFragment == null) {
                    (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                } else {
                    attachFragment.requireView().width
                }
                // The height leaves 40 dp free. For example, 2340 px at density 3 gives 2220 px.
                // Set as both the max and the popup height, it fixes the popup at that height.
                val height = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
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
