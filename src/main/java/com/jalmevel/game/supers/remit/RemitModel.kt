package com.jalmevel.game.supers.remit

/**
 * A row of the pay channel list.
 */
sealed class RemitModel {
    /**
     * Becomes PayingModel.payType when the row is paid with.
     */
    abstract val payTypeName: String?

    /**
     * payImg "gopay" shows the built-in icon, anything else is an image address.
     */
    data class PayChannelListItem(
        val payImg: String?,
        val payName: String?,
        override val payTypeName: String?
    ) : RemitModel()
}
