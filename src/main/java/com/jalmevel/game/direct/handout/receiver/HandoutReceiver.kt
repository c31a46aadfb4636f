/*
 * Forwards each broadcast it receives to one replaceable HandoutListenerReceiver, or drops it
 * while none is set. The companion builds the filter to register it with, and that filter matches
 * only the USER_INFO_OUT_TOKEN action.
 */
package com.jalmevel.game.direct.handout.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 发放
 */
class HandoutReceiver : BroadcastReceiver() {

    companion object {

        /**
         * 用户余额不足
         */
        const val USER_INFO_OUT_TOKEN = "user_out_of_token"

        /**
         * 礼包兑换的结果
         */
        const val GIFT_BAG_V2_RESULT = "GiftBagV2Result"

        fun getIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction(USER_INFO_OUT_TOKEN)
            return intentFilter;
        }

    }

    private var mListenerReceiver: HandoutListenerReceiver? = null

    /**
     * Runs on every matching broadcast; if setListenerReceiver was never called or was given null,
     * nothing happens.
     */
    override fun onReceive(context: Context, intent: Intent) {
        mListenerReceiver?.onListenerReceiver(context, intent);
    }

    fun setListenerReceiver(mListenerReceiver: HandoutListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

}
