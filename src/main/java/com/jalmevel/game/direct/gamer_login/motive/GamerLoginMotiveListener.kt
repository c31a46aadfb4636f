/*
 * Callback that receives the logged-in user's data as a string.
 */
package com.jalmevel.game.direct.gamer_login.motive

interface GamerLoginMotiveListener {
    fun onLoginSuccess(res: String)
}
