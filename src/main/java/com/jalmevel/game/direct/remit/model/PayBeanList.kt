package com.jalmevel.game.direct.remit.model

import com.jalmevel.game.supers.remit.RemitModel

/**
 * /kkpaylists data: the pay channels.
 */
data class PayBeanList(val list: List<RemitModel.PayChannelListItem>?)
