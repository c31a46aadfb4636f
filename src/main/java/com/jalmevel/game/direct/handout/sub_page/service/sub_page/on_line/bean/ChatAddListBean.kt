package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean

/** The rows the send request stored. */
data class ChatAddListBean(val list: MutableList<ChatAddBean>? = null)
