package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean

/** The work order under "info". */
data class OnLineBeanInfo(val info: OnLineBean? = null)
