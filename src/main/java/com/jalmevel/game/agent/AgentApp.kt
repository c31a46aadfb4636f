/*
 * The Application subclass stores itself in AppContext during attachBaseContext, so that
 * Agent.init, called from onCreate, can read it. It also serves as Coil's ImageLoaderFactory,
 * using Agent's loader.
 */
package com.jalmevel.game.agent

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import coil.ImageLoader
import coil.ImageLoaderFactory

import com.jalmevel.game.supers.utils.context.AppContext

open class AgentApp :Application(), ImageLoaderFactory {

    private  fun onSDKInit() {
        Agent.init()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        // Agent.init and every later getContext() read the Application from AppContext.
        AppContext.setContext(this)
    }

    override fun newImageLoader(): ImageLoader {
        return Agent.newImageLoader(this)
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

}
