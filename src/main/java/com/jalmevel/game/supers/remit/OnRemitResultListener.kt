package com.jalmevel.game.supers.remit

/**
 * What a pay helper reports to the pay screen.
 */
interface OnRemitResultListener {
    fun onResult(suc: Boolean, msg: String?)

    fun onShowDialog(show: Boolean)

    /**
     * The pay page was left without a result: only the screen closes.
     */
    fun onVanish()
}
