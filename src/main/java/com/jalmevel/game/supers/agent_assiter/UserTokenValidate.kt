/*
 * A callback that judges, from a reply envelope, whether the user's token is valid.
 */
package com.jalmevel.game.supers.agent_assiter

interface UserTokenValidate {
    /**
     * 用户token验证
     */
    fun onTokenValidate(mWrapper: FuelResultWrapper): Boolean
}
