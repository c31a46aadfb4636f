package com.jalmevel.game.supers.views.possess

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Whatever holds panels of the panel stack (a screen, or a panel holding sub-panels). A panel
 * asks its hooker to close everything through removeAllFromParent; onReViews tells a panel it is
 * on top again.
 */
interface NeoPossessHooker : LifecycleEventObserver {
    fun addToParent(hooker: NeoPossessHooker?) {}

    fun addToParent(piece: NeoPossessPiece?) {}

    fun onReViews() {}

    fun removeFromParent() {}

    fun removeAllFromParent() {}

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}
}
