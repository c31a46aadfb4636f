/*
 * Declares what a pay helper must offer the pay screen: setup with an activity, a result listener,
 * loading the channel list, paying, querying past orders and release.
 */
package com.jalmevel.game.supers.remit

import android.app.Activity
import android.content.Context
import com.jalmevel.game.supers.models.paying.PayingModel

/**
 * Life cycle of a pay helper; T is the channel list it loads.
 */
interface RemitHelperCycle<T> {
    fun isImmediacyToPay(): Boolean

    fun init(activity: Activity)

    fun setPlayResultListener(playResultListener: OnRemitResultListener?)

    fun getPlayResListener(): OnRemitResultListener?

    fun getPayListChanel(
        mParam: PayingModel?,
        mISuccess: (chList: T) -> Unit,
        mIError: (code: Int?, msg: String) -> Unit
    )

    fun onPayIngVersion(mVersion: Int)

    fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean)

    fun toPay(mContext: Context?, mParam: PayingModel?)

    fun onDestroy()
}
