package com.jalmevel.game.tracker.app_goble

/**
 * Process-wide flags that drive refreshToken in KKThreadProxy.
 */
internal class TokenRefreshFlags private constructor() {

    var toRefreshToken = true

    var isRefreshToken = false

    companion object {
        private var instance: TokenRefreshFlags? = null
            get() {
                if (field != null) {
                    return field
                }
                field = TokenRefreshFlags()
                return field
            }

        /**
         * Never null: the private getter creates the instance on first read.
         */
        val ins: TokenRefreshFlags
            get() = instance!!
    }
}
