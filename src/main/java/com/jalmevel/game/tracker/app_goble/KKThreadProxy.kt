/*
 * Java-callable entry points that choose which KKThread requests run, based on login state and the
 * TokenRefreshFlags singleton.
 */
package com.jalmevel.game.tracker.app_goble

import android.content.Context

import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.models.AgentSp

class KKThreadProxy {

    companion object {
        const val GAME_API = "GameApi"

        @JvmStatic
        fun getGameApi(context: Context) {
            // The game API URL is fetched once: the fetch is skipped until the configurator is
            // ready and again once a URL is stored.
            if (!Agent.getConfigurator().isReady()) {
                return
            }
            if (Agent.getConfigurator().getGameApiUrl() != null) {
                return
            }
            gameApi(Agent.getContext())
            adjustEvents()
        }

        @JvmStatic
        fun onConfig() {
            wuYiConfig()
            historyCrash()
            // msgReadCount runs only while logged in and with isRefreshToken set.
            if (!AgentSp.isLoginOut() && TokenRefreshFlags.ins.isRefreshToken) {
                msgReadCount()
            }
        }

        @JvmStatic
        fun refreshToken() {
            if (AgentSp.isLoginOut()) {
                TokenRefreshFlags.ins.toRefreshToken = false
                TokenRefreshFlags.ins.isRefreshToken = true
                onConfig()
            } else if (TokenRefreshFlags.ins.toRefreshToken) {
                onRefreshToken()
                // The flag is cleared right after the request starts; if the reply arrives later,
                // the value the callback sets stands.
                TokenRefreshFlags.ins.toRefreshToken = false
            } else {
                onConfig()
            }
        }
    }
}
