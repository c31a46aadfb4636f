package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean

/**
 * A work order: its text, media (uploaded urls joined with ", ") and status: "0" waiting in the
 * queue, "1" being handled, "2" handed over (ended). loopTime is the poll interval in seconds.
 */
data class OnLineBean(
    val work_id: String? = null,
    val content: String? = null,
    val queueContent: String? = null,
    val media: String? = null,
    val status: String? = null,
    val loopTime: Long? = null,
    val dateStr: String? = null
) {
    fun mediaLs(): List<String> =
        (media ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }

    fun onWaiting(): Boolean = status == "0"

    fun isHanding(): Boolean = status == "1"

    fun isHandOver(): Boolean = status == "2"

    /** The service can still be ended: the order is waiting or being handled. */
    fun serviceEndUp(): Boolean = onWaiting() || isHanding()

    fun onLoopTime(): Long? = loopTime
}
