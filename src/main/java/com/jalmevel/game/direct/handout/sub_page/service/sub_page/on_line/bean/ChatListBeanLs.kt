package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean

/**
 * A page of chat messages; a poll also brings readList (chatId to read label) for the player's
 * own messages, dataTime (seconds to wait before showing the new ones) and the order's info.
 */
data class ChatListBeanLs(
    val list: List<ChatListBean>? = null,
    val readList: Any? = null,
    val dataTime: Int? = null,
    val info: OnLineBean? = null
)
