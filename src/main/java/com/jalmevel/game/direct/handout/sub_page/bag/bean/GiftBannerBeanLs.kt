package com.jalmevel.game.direct.handout.sub_page.bag.bean

/**
 * /kkgameBanner: the gift page banners.
 */
data class GiftBannerBeanLs(
    val list: List<GiftBannerBean>? = null
)
