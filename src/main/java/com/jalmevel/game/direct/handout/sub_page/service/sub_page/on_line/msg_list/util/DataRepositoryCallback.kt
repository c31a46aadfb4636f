package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util

import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * Implemented by the chat list owner. The three list callbacks take nullable items, so
 * implementers must skip nulls.
 */
interface DataRepositoryCallback {

    fun refreshReadList(mReadMap: Map<String, String>)//刷新已读状态

    fun chatListLooper(it: List<OnLineMsgBean?>)
    fun chatList(onLineMsgBeans: List<OnLineMsgBean?>)
    fun chatFormer(it: List<OnLineMsgBean?>)

    val lastChat: ChatListBean? //获取最后的聊天记录

    val firstChat: ChatListBean? //获取最前的聊天记录

    val chatListUnRead: List<ChatListBean>
}
