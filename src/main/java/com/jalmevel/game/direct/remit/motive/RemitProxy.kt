package com.jalmevel.game.direct.remit.motive

/**
 * 支付入口：Agent.onPaying() 返回的单例，保存游戏本次支付的监听
 */
class RemitProxy private constructor() {

    /**
     * Set by the game before startPaying; RemitViewPanel answers it with success() or error().
     */
    var iPayListener: RemitMotive? = null

    companion object {
        private var mInstance: RemitProxy? = null

        @JvmStatic
        fun getInstance(): RemitProxy {
            return mInstance ?: RemitProxy().also { mInstance = it }
        }
    }

    /**
     * 支付界面关闭：和 GamerLoginProxy.endLogin 一样只丢掉待回调的监听
     */
    fun payingEnd() {
        iPayListener = null
    }
}
