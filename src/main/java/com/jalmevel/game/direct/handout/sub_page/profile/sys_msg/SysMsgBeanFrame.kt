/*
 * Wraps one page of the response, and its list key becomes the messages.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBeanFrame(
@SerializedName("list") val list: List<SysMsgBean>
) {

}
