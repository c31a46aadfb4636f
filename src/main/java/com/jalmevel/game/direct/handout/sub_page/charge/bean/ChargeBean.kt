/*
 * Gson response wrapper whose JSON key info holds the ChargeBeanInfo payload.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBean(@SerializedName("info")
                      val info: ChargeBeanInfo
)
