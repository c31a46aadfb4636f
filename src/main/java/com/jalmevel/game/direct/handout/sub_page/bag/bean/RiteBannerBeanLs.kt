package com.jalmevel.game.direct.handout.sub_page.bag.bean

/**
 * /kkgameBanner: the gift page banners.
 */
data class RiteBannerBeanLs(
    val list: List<RiteBannerBean>? = null
)
