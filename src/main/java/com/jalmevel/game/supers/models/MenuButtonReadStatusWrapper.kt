package com.jalmevel.game.supers.models

/**
 * The unread counts of /kkmenuRe, one per user-centre tab.
 */
data class MenuButtonReadStatusWrapper(val list: List<MenuButtonReadStatus>? = null) {

    data class MenuButtonReadStatus(val id: Int, val num: Int)

    /** page id -> unread count as text; "0" means no red dot. */
    fun toMap(): Map<String, String> = list.orEmpty().associate { it.id.toString() to it.num.toString() }
}
