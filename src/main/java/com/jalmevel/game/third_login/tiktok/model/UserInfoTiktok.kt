package com.jalmevel.game.third_login.tiktok.model

/**
 * The TikTok account a login hands to /kkthird.
 */
data class UserInfoTiktok(val openId: String, val nickName: String)
