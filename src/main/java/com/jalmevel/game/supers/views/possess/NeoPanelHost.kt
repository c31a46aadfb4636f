package com.jalmevel.game.supers.views.possess

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Whatever holds panels of the panel stack (a screen, or a panel holding sub-panels). A panel
 * asks its host to close everything through removeAllFromParent; onReViews tells a panel it is
 * on top again.
 */
interface NeoPanelHost : LifecycleEventObserver {
    fun addToParent(host: NeoPanelHost?) {}

    fun addToParent(panelView: NeoPanelView?) {}

    fun onReViews() {}

    fun removeFromParent() {}

    fun removeAllFromParent() {}

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}
}
