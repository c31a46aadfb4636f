/*
 * Callback that AuthFinishReceiver invokes for each broadcast it receives.
 */
package com.jalmevel.game.direct.gamer_login.receiver

interface AuthFinishListenerReceiver {
    /**
     * token失效 触发退出登录
     */
    fun onLogInFinish()
}
