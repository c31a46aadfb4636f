/*
 * Runs a payment for a chosen PayingModel: it fetches the channel list, posts the order to /pay
 * and routes the reply by its mode to a native paying activity, an in-app payment WebView or the
 * external browser. toPay stores the model first. The later steps share that model, the last /pay
 * reply and one activity-result launcher, which is registered on first use and unregistered in
 * onDestroy. Outcomes reach the caller only through the OnRemitResultListener set beforehand, as
 * dialog toggles, onResult or onVanish. Browser payments are confirmed later by queryHistoryOrder.
 */
package com.jalmevel.game.direct.remit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.github.kittinunf.fuel.httpGet
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.remit.model.PayBeanList
import com.jalmevel.game.direct.remit.ui.PayWebViewActivityPanel
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.extra.extra.ByAndroidPayingActivity
import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.agent_assiter.webUrl
import com.jalmevel.game.supers.models.paying.PayingModel
import com.jalmevel.game.supers.remit.OnRemitResultListener
import com.jalmevel.game.supers.remit.RemitHelperCycle
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.utils.doPost

import java.util.Currency

import org.json.JSONObject

class RemitHelper private constructor() : RemitHelperCycle<PayBeanList> {

    /**
     * Model of the payment in progress; toPay sets it and every later step reads it, including the
     * analytics calls.
     */
    private var mParam: PayingModel? = null

    private var mPlayResultListener: OnRemitResultListener? = null
    /**
     * JSON object parsed from the latest successful /pay reply; onParsePay reads mode, url and
     * referer from it, and the native path forwards it whole.
     */
    private var payingToOrder: JSONObject? = null

    /**
     * Order handed to the external browser, still waiting for its result.
     */
    private var mBrowserOrder: String? = null

    /**
     * Shared launcher for the native and WebView payment screens; it is null until onPayResulting
     * registers it and null again after onDestroy.
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    companion object {
        private const val TAG = "PayingViewHolderPayHelper"

        /**
         * 统一 UKey
         */
        private const val PAY_RESULT_CODE_EXTRA = "PayIngContactResultCode"

        /**
         * 货币符号
         */
        @JvmField
        val currency: String = Currency.getInstance(Agent.local()).symbol ?: ""

        /**
         * 货币代码
         */
        @JvmField
        val currencyUnit: String = Currency.getInstance(Agent.local()).currencyCode ?: ""

        /**
         * 单例入口
         */
        private var mPayHelper: RemitHelper? = null

        @JvmStatic
        fun getInstance(): RemitHelper {
            // Creates the one shared helper lazily on the first call; later calls return the same
            // instance.
            return mPayHelper ?: RemitHelper().also { mPayHelper = it }
        }
    }

    override fun isImmediacyToPay(): Boolean {
        return false
    }

    override fun init(activity: Activity) {
    }

    override fun setPlayResultListener(playResultListener: OnRemitResultListener?) {
        this.mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnRemitResultListener? {
        return mPlayResultListener
    }

    override fun getPayListChanel(
        mParam: PayingModel?,
        mISuccess: (chList: PayBeanList) -> Unit,
        mIError: (code: Int?, msg: String) -> Unit
    ) {
        // The channel list is requested for the current amount; with no model or no amount, an
        // empty money value is sent.
        val mapParam = listOf("money" to (mParam?.money ?: ""))
        doPost("/kkpaylists", mapParam)
            .forRequest(
                mParse = ModelParse<PayBeanList>(PayBeanList::class.java)
            ) { mRes ->
                if (mRes.isSuccess) {
                    // Empty data ([] or {}) parses to no model: an empty channel list.
                    mISuccess.invoke(mRes.model ?: PayBeanList(emptyList()))
                } else {
                    // With no error object, the failure is reported as code -1 with an empty
                    // message.
                    val code = mRes.e?.code ?: -1
                    val msg = mRes.e?.message ?: ""
                    mIError.invoke(code, msg)
                }
            }
    }

    override fun onPayIngVersion(mVersion: Int) {
    }

    private fun isNativePayMode(payMode: String): Boolean {
        // Exact, case-sensitive match against the four modes that the native paying activity
        // handles; any other string returns false.
        val modes = arrayOf(
            "zfypay",
            "alipay",
            "miniprogram",
            "heepay"
        )
        modes.forEach {
            if (it == payMode) {
                return true
            }
        }
        return false;
    }

    private fun onPay(mContext: Context) {
        // Posts every field of the model to /pay with the loading dialog shown and hides it on
        // both outcomes; a failed request only shows a toast and sends no onResult.
        val mapPrams = mParam
            ?.toMap()
            ?.toList()
            .orEmpty()
        mPlayResultListener?.onShowDialog(true)
        doPost("/pay", mapPrams)
            .forRequestString {
                if (it.isSuccess) {
                    mPlayResultListener?.onShowDialog(false)
                    try {
                        // A body that is not a JSON object throws here and is reported as a failed
                        // payment with the data-exception text.
                        payingToOrder = JSONObject(it.json)
                        onParsePay(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mPlayResultListener?.onResult(
                            false,
                            mContext.getString(R.string.agent_data_exception)
                        )
                    }

                } else {
                    mPlayResultListener?.onShowDialog(false)

                    ToastView.toastInfo(
                        mContext,
                        it.e?.message
                            ?: mContext.getString((R.string.agent_str_network_connection_exception)).tr()
                    )
                }
            }

    }

    private fun onPayResulting(mContext: Context) {
        // Needs an AppCompatActivity context for this cast. Once the launcher is registered, later
        // calls return at once and reuse it; it has no lifecycle owner, so it stays live until
        // onDestroy unregisters it.
        val mActivity = mContext as AppCompatActivity
        if (mPayResult != null) {
            return
        }

        mPayResult = mActivity
            .activityResultRegistry
            .register(TAG, PayResultContract()) {
                val mRes =
                    it.getBooleanExtra("PayWebViewResult", false)
                val mPayBack = it.getBooleanExtra("PAY_WEB_VIEW_BACK", false)
                // The back-out flag wins over the result flag: the screen is only dismissed
                // through onVanish and no result is sent.
                if (mPayBack) {
                    mPlayResultListener?.onVanish()
                    return@register
                }
                // Missing extras read as false, so a result with neither flag maps to the failure
                // hint.
                val mResString =
                    if (mRes) R.string.agent_str_pay_success_hint else R.string.agent_str_pay_fail_hint
                mPlayResultListener?.onResult(mRes, mContext.getString(mResString))
            }
    }

    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        onPayResulting(mContext)
        // The pay type and the full /pay reply are packed into one JSON string for the native
        // activity.
        val entryParam = hashMapOf(
            "payType" to (mParam?.payType ?: ""),
            "dataJson" to dataJson
        )
        mPayResult?.launch(
            ByAndroidPayingActivity
                .createIntent(
                    mContext,
                    GsonUtils.toJson(entryParam)
                )
        )
    }

    private fun onCustomPay(mContext: Context) {
        // Skips /pay entirely: the order fields become query parameters of the conversion page,
        // which opens in the payment WebView with an empty referer.
        onPayResulting(mContext)
        if (mPayResult == null) {
            return
        }
        val objectList =
            mParam
                ?.toMap()
                ?.toList()
                .orEmpty()
        val mCustomPayUrl = "/conversion?/conversion.html".httpGet(objectList)
                .webUrl(false)

        mPayResult?.launch(
            PayWebViewActivityPanel
                .createIntent(
                    context = mContext,
                    referer = "",
                    mPayType = "custom",
                    url = mCustomPayUrl,
                    mUserAgent = false
                )
        )
    }

    private fun onParsePay(mContext: Context) {
        // Does nothing when no /pay reply is stored.
        payingToOrder ?: return
        // yxpay needs no further screen: the order is sent to analytics and success is reported at
        // once.
        if ("yxpay" == mParam?.payType) {
            AnalyticsEventUtil.getInstance().order(
                orderId = mParam?.order ?: "",
                pid = mParam?.payId,
                money = mParam?.money,
                payType = mParam?.payType,
                onUnit = mParam?.currencyUnit
            )
            mPlayResultListener?.onResult(
                true,
                Agent.getContext().getString(R.string.agent_str_pay_success_hint)
            )

            return
        }
        // Missing keys read as empty strings; a mode that matches no branch below opens no screen
        // and reports no result.
        val payMode = payingToOrder?.optString("mode", "") ?: ""
        val payLink = payingToOrder?.optString("url", "") ?: ""
        val payRefer = payingToOrder?.optString("referer", "") ?: ""

        AnalyticsEventUtil.getInstance()
            .clickPayDialog(
                mParam?.money,
                mParam?.currencyUnit,
                mParam?.payId ?: "",
                payMode
            )

        when {
            // Modes listed in isNativePayMode go to the native paying activity with the whole order
            // JSON.
            isNativePayMode(payMode) -> entryAndroidPay(mContext, payingToOrder.toString())
            "webview" == payMode -> {
                onPayResulting(mContext)
                mPayResult?.launch(
                    PayWebViewActivityPanel
                        .createIntent(
                            context = mContext,
                            referer = payRefer,
                            mPayType = mParam?.payType ?: "",
                            url = payLink,
                            mUserAgent = false
                        )
                )
            }

            "browser" == payMode -> {
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(payLink)
                ).also { mActIntent ->
                    when {
                        // The browser opens only when some activity can handle the link; the order
                        // is then remembered so that queryHistoryOrder can confirm it on return.
                        mActIntent.resolveActivity(mContext.packageManager) != null -> {
                            mContext.startActivity(mActIntent)
                            mBrowserOrder = mParam?.order

                        }

                        else -> {
                            ToastView.toastInfo(
                                Agent.getContext(),
                                Agent.getContext()
                                    .getString(R.string.agent_str_url_error_and_retry_hint)
                                    .tr()
                            )

                        }
                    }
                }
            }
        }
    }

    /**
     * A browser payment is looked up when the player comes back to the game (PageListen resume);
     * a paid order is reported like any other result, an unpaid one leaves the pay screen open.
     */
    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {
        // There is nothing to check unless a browser payment is pending.
        val order = mBrowserOrder ?: return
        doPost(AgentApi.PAY_ORDER, listOf("order" to order))
            .forRequestString {
                // An empty body is read as {}; only a status of exactly paid counts, and anything
                // else leaves the order pending.
                val paid = it.isSuccess && "paid" == JSONObject(it.json.ifEmpty { "{}" }).optString("status")
                // Drops a stale reply: if another browser order started, or onDestroy cleared the
                // field while the request ran, mBrowserOrder no longer equals order and nothing is
                // reported.
                if (paid && order == mBrowserOrder) {
                    mBrowserOrder = null
                    mPlayResultListener?.onResult(true, activity.getString(R.string.agent_str_pay_success_hint))
                }
            }
    }

    override fun toPay(mContext: Context?, mParam: PayingModel?) {
        // A null model is ignored, and a null context returns after the model is already stored.
        // Custom payments go straight to the WebView; all others post to /pay first.
        mParam ?: return
        this.mParam = mParam
        if ("custom" == mParam.payType) {
            mContext ?: return
            onCustomPay(mContext)
        } else {
            mContext ?: return
            onPay(mContext)
        }
    }

    override fun onDestroy() {
        // Clears all order state and unregisters the launcher, so the next payment registers a
        // fresh one against its own activity.
        mParam = null
        payingToOrder = null
        mBrowserOrder = null
        mPayResult?.also {
            it.unregister()
            mPayResult = null
        }
    }

    /**
     * Passes the launch intent through and adds the result code to the returned intent. A null
     * result becomes an empty intent, so a cancel with no data arrives as code 0 with both flags
     * false, which is reported as a failure.
     */
    class PayResultContract : ActivityResultContract<Intent, Intent>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input;
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            return (intent ?: Intent()).also {
                it.putExtra(PAY_RESULT_CODE_EXTRA, resultCode)
            }
        }
    }
}
