/*
 * Gson-mapped service contact and config data, with helpers that reduce each contact list to its
 * first entry or an empty string and turn the fileSize string into a byte count.
 */
package com.jalmevel.game.supers.models

import com.google.gson.annotations.SerializedName

/**
 * service 信息 json
 */

data class AgentPlayApi(
    @SerializedName("email")
    val email: List<String>,
    @SerializedName("line")
    val line: List<String>,
    @SerializedName("time")
    val time: Int,
    @SerializedName("url")
    val url: String?,
    @SerializedName("WeChat")
    @get:JvmName("getWechat_2")
    val wechat: List<String>,
    @SerializedName("protocol")
    val protocol: String = "",
    @SerializedName("fb_id")
    val fbId: String?="",
    @SerializedName("fb_token")
    val fbToken: String?="",
    @SerializedName("line_id")
    val lineId: String?="",
    @SerializedName("googleClientId")
    val googleClientId: String?="",
    @SerializedName("fileSize")
    val fileSize: String?="",
) {
    /**
     * An empty email, line or wechat list gives "" for that key rather than an index exception.
     */
    fun apiFactoryInfo(): Map<String, String> {

        return mapOf(
            "email" to email.takeIf { it.isNotEmpty() }?.get(0).orEmpty(),
            "line" to line.takeIf { it.isNotEmpty() }?.run { line[0] }.orEmpty(),
            "wechat" to wechat.takeIf { it.isNotEmpty() }?.run { wechat[0] }.orEmpty()
        )

    }

    /**
     * The wechat list getter is renamed getWechat_2 on the JVM so this String-returning method can
     * use the getWechat name.
     */
    fun getWechat(): String {
        return wechat.takeIf { it.isNotEmpty() }?.run { get(0) }.orEmpty()
    }

    fun onFileSize(): Int {
        val temp = fileSize.orEmpty()
        // fileSize counts FILE_SIZE_UNIT blocks: "20" gives 20971520; null, empty or non-numeric
        // such as "abc" gives 11534336, which equals FILE_SIZE_TEMP times FILE_SIZE_UNIT.
        return if (temp.isNotEmpty()) temp.toIntOrNull()?.times(FILE_SIZE_UNIT) ?: 11534336 else 11534336
    }

    fun onUrl(): String? {
        return url
    }

    override fun toString(): String {
        return "ShipperPlayApi(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

    companion object {
        const val FILE_SIZE_UNIT = 1048576
        const val FILE_SIZE_TEMP = 11
        const val API_ENTITY_REQUESTED = "ApiEntityRequested"

    }

}
