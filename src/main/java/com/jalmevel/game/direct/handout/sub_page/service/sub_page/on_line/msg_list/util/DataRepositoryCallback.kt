/*
 * Callback contract that passes message lists and a read-state map to the chat list owner. It also
 * reads back the first, last and unread chat records.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util

import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * Implemented by the chat list owner.
 */
interface DataRepositoryCallback {

    fun refreshReadList(map: MutableMap<String, String>)//刷新已读状态

    fun chatListLooper(ls: List<OnLineMsgBean>)
    fun chatList(ls: List<OnLineMsgBean>)
    fun chatFormer(ls: List<OnLineMsgBean>)

    fun getLastChat(): ChatListBean? //获取最后的聊天记录

    fun getFirstChat(): ChatListBean? //获取最前的聊天记录

    fun getChatListUnRead(): List<ChatListBean>
}
