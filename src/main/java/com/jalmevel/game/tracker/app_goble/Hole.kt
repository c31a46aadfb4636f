package com.jalmevel.game.tracker.app_goble

/**
 * Process-wide flags that drive refreshToke in KKThreadProxy.
 */
internal class Hole private constructor() {

    var toRefreshToken = true

    var isRefreshToken = false

    companion object {
        private var instance: Hole? = null
            get() {
                if (field != null) {
                    return field
                }
                field = Hole()
                return field
            }

        /**
         * Never null: the private getter creates the Hole on first read.
         */
        val ins: Hole
            get() = instance!!
    }
}
