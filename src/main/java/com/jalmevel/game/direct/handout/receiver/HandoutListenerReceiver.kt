/*
 * Contract for a callback that takes a broadcast's context and intent.
 */
package com.jalmevel.game.direct.handout.receiver

import android.content.Context
import android.content.Intent

interface HandoutListenerReceiver {

    fun onListenerReceiver(context: Context?, intent: Intent?);

}
