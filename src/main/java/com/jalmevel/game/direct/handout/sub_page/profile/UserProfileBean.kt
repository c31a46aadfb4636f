package com.jalmevel.game.direct.handout.sub_page.profile

/**
 * /kkuserMainList: the profile header and its function rows.
 */
data class UserProfileBean(
    val list: List<UserProfileFun>? = null,
    val userAvatarImages: String? = null,
    val backgroundImages: String? = null,
    val systemMessageImages: String? = null,
    val money: String? = null,
    val currency: String? = null,
    val nick: String? = null,
    val uid: String? = null,
    val messageNum: Int? = null
)
