/*
 * Receives a new unfilled height as a plain Int.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util

interface UnfilledHeight {
	fun setUnfilledHeight(newUnfilledHeight: Int)
}
