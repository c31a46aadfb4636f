package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The media engine of the service video player: the platform MediaPlayer of Jzvd, which also
 * honours JZDataSource.looping.
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
