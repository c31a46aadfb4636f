/*
 * Renders a customer-service chat row whose content is an emoji image URL, along with the service
 * nickname, time and avatar.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider

import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider

/** 客服表情  **/
class ServiceMsgEmjProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

  override fun getItemViewType(): Int {
    return ServiceMsgEmjBean.onItemType()
  }

  override fun getLayoutId(): Int {
    return R.layout.agent_provider_service_emj_msg_bean
  }

  override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
    val mChatModel = item.mChatModel
    // Stores the row's adapter position on the model, or 0 when the holder is null.
    mChatModel?.uiPos = helper?.layoutPosition ?: 0
    // The content is trimmed before use as an image URL, and a null model or content loads an
    // empty URL.
    val url = mChatModel?.content?.trim()
    helper?.setImageNetUrl(R.id.mEmj, url ?: "")?.setText(R.id.mServiceName, mChatModel?.serviceNick)?.setText(R.id.mTime, mChatModel?.dateStr)?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
  }

}
