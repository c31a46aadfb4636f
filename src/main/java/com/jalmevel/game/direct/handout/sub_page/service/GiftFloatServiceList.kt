package com.jalmevel.game.direct.handout.sub_page.service

/**
 * Service centre home: the rows under "list" and the header banners under "banner".
 */
data class GiftFloatServiceList(
    val list: List<GiftFloatServiceItem>? = null,
    val banner: List<ServiceBannerModel>? = null
)
