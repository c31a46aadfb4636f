package com.jalmevel.game.direct.handout.sub_page.profile

/**
 * A role field: mShowValue "1" shows valueTxt, isCopy "1" shows the copy button.
 */
data class RoleInfoTxtListItem(
    val name: String? = null,
    val copyName: String? = null,
    val mShowValue: String? = null,
    val valueTxt: String? = null,
    val isCopy: String? = null
)
