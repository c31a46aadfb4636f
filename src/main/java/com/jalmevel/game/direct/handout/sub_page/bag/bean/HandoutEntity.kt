package com.jalmevel.game.direct.handout.sub_page.bag.bean

/**
 * /kkgiftcode: the gift packages and the user's levels for the floating icon.
 */
data class HandoutEntity(
    val gift: List<GiftBagPackage>? = null,
    val user: User? = null
) {
    data class GiftBagPackage(
        val id: String? = null,
        val name: String? = null,
        val info: String? = null
    )

    data class User(
        val yz: Int? = null,
        val vip: Int? = null
    )
}
