package com.jalmevel.game.direct.handout.sub_page.bag.bean

/**
 * A gift page banner: type "web" opens a browser, "webview" the in-app page; url is the target and
 * images the picture shown.
 */
data class GiftBannerBean(
    val id: String? = null,
    val type: String? = null,
    val url: String = "",
    val images: String = ""
) {
    /** Every field, sent along with the banner's url. */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "type" to type,
        "url" to url,
        "images" to images
    )
}
