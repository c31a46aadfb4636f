package com.jalmevel.game.supers.models

/**
 * The platform config of /kkdeploy: pay version, skin images, tab order and texts.
 */
data class PlayConsBean(
    val googlePayNews: Int = 0,
    val gameBackground: String? = null,
    val sdkBackGround: String? = null,
    val pinlogo: String? = null,
    val isTourist_2: Boolean? = null,
    val gamePackageDes: String? = null,
    val rolErrorContent: String? = null,
    val companyInformation: String? = null,
    private val touristContent: String? = null,
    val buttonConfigLs: List<ButtonConfig>? = null,
) {
    fun getTouristContent(): String? = touristContent

    /** One user-centre tab: its page id and whether it is hidden. */
    data class ButtonConfig(val id: Int, val isOnHide: Boolean)
}
