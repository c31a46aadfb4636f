package com.jalmevel.game.album.global

import android.content.Context
import com.jalmevel.game.agent.Agent

object AlbumAppGlobals {
    @JvmStatic
    fun getContext(): Context = Agent.getContext()
}
