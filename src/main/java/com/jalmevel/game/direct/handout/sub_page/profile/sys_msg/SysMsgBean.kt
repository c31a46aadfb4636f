/*
 * Holds one system message parsed by Gson, with each property read from the JSON key of the same
 * name.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(
@SerializedName("title") val title: String,
@SerializedName("avatarImages") val avatarImages: String,
@SerializedName("date") val date: String,
@SerializedName("content") val content: String
) {

}
