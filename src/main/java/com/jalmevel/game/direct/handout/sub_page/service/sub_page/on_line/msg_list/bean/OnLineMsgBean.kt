/*
 * Turns each chat message into a typed row for a multi-type list. onCreate picks a subclass from
 * the sender side and the content type, and each subclass reports a fixed item type number. The
 * companion onItemType gives that number from the class without an instance, and itemType gives
 * the same number for a row.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean

import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.jalmevel.game.supers.agent.multielement.adapter.MultiElementItemEntity

/**
 * A chat row: the message and the provider type its sender and content type give.
 */
abstract class OnLineMsgBean(var mChatModel: ChatListBean?) : MultiElementItemEntity {
    companion object {
        /** The row for a message, or null for a sender and content type no row shows. */
        fun onCreate(model: ChatListBean): OnLineMsgBean? = if (model.isOnUserId) {
            when (model.contenttype) {
                "0" -> UserMsgBean(model)
                "1" -> UserMsgImgBean(model)
                "2" -> UserVideoBean(model)
                else -> null
            }
        } else {
            when (model.contenttype) {
                "0" -> ServiceMsgBean(model)
                "1" -> ServiceMsgImgBean(model)
                "2" -> ServiceMsgVideoBean(model)
                "3" -> ServiceMoreMsgBean(model)
                "4" -> ServiceMsgEmjBean(model)
                else -> null
            }
        }
    }
}

/** 用户文本消息 */
class UserMsgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    /**
     * The numbers 1 to 8 must stay distinct across the eight subclasses, since the item type alone
     * decides how a message is drawn.
     */
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 1 }
}

/** 用户图片消息 */
class UserMsgImgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 2 }
}

/** 用户视频消息 */
class UserVideoBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 3 }
}

/** 客服文本消息 */
class ServiceMsgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 4 }
}

/** 客服问题卡片 */
class ServiceMoreMsgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 5 }
}

/** 客服图片消息 */
class ServiceMsgImgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 6 }
}

/** 客服视频消息 */
class ServiceMsgVideoBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 7 }
}

/** 客服表情 */
class ServiceMsgEmjBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType: Int get() = onItemType()
    companion object { fun onItemType() = 8 }
}
