package com.jalmevel.game.direct.handout.sub_page.profile.account_band.bean

/**
 * /kkaccountList: the binding rows and the FAQ below them.
 */
data class AccountBandSettingData(
    val list: List<AccountBandSettingList>? = null,
    val questionList: List<AccountBandSettingQuestion>? = null
)
