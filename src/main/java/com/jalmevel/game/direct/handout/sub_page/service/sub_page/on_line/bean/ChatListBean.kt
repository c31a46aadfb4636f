package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean

import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.tr

/**
 * One chat message. userId is the sender (the player's id for own messages); contenttype is "0"
 * text, "1" image, "2" video, "3" question card (title, description, questionId), "4" sticker.
 * read "1" marks an own message as read by the service, readContent its label.
 */
data class ChatListBean(
    val chatId: String = "",
    val userId: String? = null,
    val contenttype: String? = null,
    val title: String? = null,
    val content: String = "",
    val description: String? = null,
    val serviceNick: String? = null,
    val dateStr: String? = null,
    val avatarImages: String? = null,
    val questionId: String? = null,
    val video: String? = null,
    var read: String? = null,
    var readContent: String? = null,
    var uiPos: Int = 0
) {
    fun chatIdNum(): Long = chatId.toLongOrNull() ?: 0L

    val isOnUserId: Boolean
        get() = !userId.isNullOrEmpty() && userId == AgentSp.getUserid()

    val isUnRead: Boolean
        get() = read != "1"

    val isReadContent: String?
        get() = if (isUnRead) Agent.getContext().getString(R.string.agent_on_line_unread).tr() else readContent
}
