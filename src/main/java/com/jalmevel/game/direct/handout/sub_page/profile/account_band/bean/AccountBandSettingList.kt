package com.jalmevel.game.direct.handout.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * A binding row: id 1 Facebook, 2 LINE, 3 Google, 4 phone, 5 Twitter; logIn/noLogin are its images.
 */
data class AccountBandSettingList(
    val id: String? = null,
    val name: String = "",
    val logIn: String? = null,
    val noLogin: String? = null,
    @SerializedName("isLogin")
    private val mIsLogin: String? = null
) {
    fun isLogin(): String? = mIsLogin
}
