/*
 * Broadcast receiver that forwards each matching broadcast to a single settable listener. Its
 * intentFilter supplies the action to register with, as GamerLoginProxy does through
 * LocalBroadcastManager.
 */
package com.jalmevel.game.direct.gamer_login.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AuthFinishReceiver : BroadcastReceiver() {
    private var mListenerReceiver: AuthFinishListenerReceiver? = null

    companion object {
        const val AuthFinishReceiver = "AuthFinishReceiver"
        const val LogInFinish: String = "LogInFinish"

        /**
         * Builds a fresh filter on every access, matching only the "user_out_of_token" action.
         */
        val intentFilter: IntentFilter
            get() {
                val filter = IntentFilter()
                filter.addAction("user_out_of_token")
                return filter
            }
    }

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    /**
     * The intent's contents are ignored; if no listener is set, the broadcast is dropped.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onLogInFinish()
    }
}
