package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean

/** A message the player just sent, as the server stored it. */
typealias ChatAddBean = ChatListBean
