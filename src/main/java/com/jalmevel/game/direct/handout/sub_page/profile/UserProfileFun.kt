package com.jalmevel.game.direct.handout.sub_page.profile

/**
 * A profile row: id picks the function, other ids open url as type "web" or "webview".
 */
data class UserProfileFun(
    val id: String? = null,
    val name: String = "",
    val images: String? = null,
    val url: String? = null,
    val type: String? = null,
    var description: String? = null
) {
    /** Every field, sent along with the row's url. */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "name" to name,
        "images" to images,
        "url" to url,
        "type" to type,
        "description" to description
    )
}
