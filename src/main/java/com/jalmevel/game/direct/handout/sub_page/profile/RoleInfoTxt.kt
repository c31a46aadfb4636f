/*
 * Gson model for the role info response: the row list and the text content.
 */
package com.jalmevel.game.direct.handout.sub_page.profile

import com.google.gson.annotations.SerializedName

data class RoleInfoTxt(

	@SerializedName("list")
	val list: List<RoleInfoTxtListItem>? = null,

	@SerializedName("content")
	val content: String? = null,
)
