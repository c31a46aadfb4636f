/*
 * Runs one Alipay payment and maps its resultStatus code onto four callbacks. doPay blocks a new
 * thread on PayTask.payV2, then switches to the UI thread to call onPayResult.
 */
package com.jalmevel.game.extra.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付：runs PayTask.payV2 off the main thread and answers the callback on the main thread.
 */
class Alipay(
    private val activity: Activity,
    private val orderInfo: String,
    private val callBack: AlipayResultCallBack
) {

    interface AlipayResultCallBack {
        fun onSuccess()

        fun onDealing()

        /**
         * @param error_code ERROR_RESULT, ERROR_PAY or ERROR_NETWORK
         */
        fun onError(error_code: Int)

        fun onCancel()
    }

    fun doPay() {
        Thread {
            val result = try {
                PayTask(activity).payV2(orderInfo, true)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            activity.runOnUiThread { onPayResult(result?.get("resultStatus")) }
        }.start()
    }

    private fun onPayResult(resultStatus: String?) {
        when (resultStatus) {
            // An exception in payV2 gives a null result, which lands here as ERROR_RESULT. "8000"
            // and "6004" both go to onDealing, and any code not listed becomes ERROR_PAY.
            null, "" -> callBack.onError(ERROR_RESULT)
            "9000" -> callBack.onSuccess()
            "8000", "6004" -> callBack.onDealing()
            "6001" -> callBack.onCancel()
            "6002" -> callBack.onError(ERROR_NETWORK)
            else -> callBack.onError(ERROR_PAY)
        }
    }

    companion object {
        const val ERROR_RESULT = 1
        const val ERROR_PAY = 2
        const val ERROR_NETWORK = 3
    }
}
