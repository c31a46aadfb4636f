/*
 * One FAQ entry under the binding rows: its title and description.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.account_band.bean

data class AccountBandSettingQuestion(
    val title: String? = null,
    val description: String? = null
)
