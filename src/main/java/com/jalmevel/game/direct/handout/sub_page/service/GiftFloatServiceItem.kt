package com.jalmevel.game.direct.handout.sub_page.service

/**
 * One service centre row. id "1".."5" picks the action; a non-empty message shows the red dot.
 */
data class GiftFloatServiceItem(
    val id: String? = null,
    val name: String = "",
    val description: String = "",
    val images: String? = null,
    var message: String? = ""
) {
    val isOnMessage: Boolean
        get() = !message.isNullOrEmpty()
}
