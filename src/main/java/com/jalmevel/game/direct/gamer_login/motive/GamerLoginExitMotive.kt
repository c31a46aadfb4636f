package com.jalmevel.game.direct.gamer_login.motive

/**
 * Set by the game on Agent.userEvent().userLoginExit; told when the player has been logged out.
 */
interface GamerLoginExitMotive {
    fun onLoginExit()
}
