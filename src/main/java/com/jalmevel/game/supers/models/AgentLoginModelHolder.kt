/*
 * Lazily created singleton holding the logged-in AuthUser, so every caller of instance reads and
 * writes the same user.
 */
package com.jalmevel.game.supers.models

import kotlin.jvm.JvmStatic

class AgentLoginModelHolder private constructor() {
    var logInUser: AuthUser? = null
        set(value) {
            // The field is stored before refreshToken runs, so the new user's decrypted token is
            // ready before the setter returns; assigning null clears the user without any token
            // work.
            field = value
            value?.refreshToken()
        }

    companion object {
        private var mHolder: AgentLoginModelHolder? = null
        @JvmStatic
        val instance: AgentLoginModelHolder
            get() {
                var holder = mHolder
                if (holder != null) return holder
                holder = AgentLoginModelHolder()
                mHolder = holder
                return holder
            }
    }
}
