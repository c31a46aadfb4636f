/*
 * Result callback: onSuccess carries no data, and onError carries a message.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util

interface ServiceWorkOrderChatInfo {
	fun onSuccess()

	fun onError(msg: String)
}
