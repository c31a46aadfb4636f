/*
 * Reports game analytics events to two places: Firebase Analytics and KKLibUtil.customEvent, which
 * passes an event on to Adjust only when a token is registered for its name. The single instance
 * is created lazily and fetches the Firebase handle in its constructor, so Agent.getContext() must
 * be usable by the first getInstance call. Payment events turn the amount string into a Double.
 * When that value is 0.0 they skip Adjust, and order also skips Firebase. When no currency is
 * given they fall back to RemitHelper.currencyUnit. The purchase path also writes the order id and
 * revenue onto the Adjust event.
 */
package com.jalmevel.game.extra.af_support

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.remit.RemitHelper
import com.jalmevel.game.supers.models.AgentLoginModelHolder

class AnalyticsEventUtil private constructor() {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    init {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Agent.getContext())
        }
    }

    /**
     * A null amount arrives here as "", which fails to parse. Like "abc", it yields 0.0, while
     * "9.99" gives 9.99. Callers treat 0.0 as a signal to stop.
     */
    private fun moneyValue(money: String): Double {
        return try {
            money.toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * The default bundle holds only success=true. Every caller in this class passes its own bundle
     * instead.
     */
    private fun onLogEventFirebase(eventName: String, mBundle: Bundle = bundleOf("success" to true)) {
        mFirebaseAnalytics?.logEvent(eventName, mBundle)
    }

    /**
     * 点击悬浮窗事件
     */
    fun clickFloatEvent() {
    }

    fun clickPayDialog(money: String?, onUnit: String?, orderId: String, payType: String?) {
        // Only an empty string stops here. A null amount goes on to Firebase with a null value and
        // is dropped at the zero check below.
        if (money != null && money.isEmpty()) return
        mFirebaseAnalytics?.logEvent(
            "click_purchase_dialog", bundleOf(
                "success" to true,
                "value" to money
            )
        )
        val moneyValue = moneyValue(money ?: "")
        // Firebase has already logged the click by now, so amounts such as "0" or "x" reach
        // Firebase but not Adjust.
        if (moneyValue == 0.0) return

        // A currency passed in by the caller wins over the default unit.
        val s = onUnit ?: unit
        KKLibUtil.getInstance().customEvent(
            "click_purchase_dialog",
            editEvent = null,
            map = mapOf(
                "orderId" to orderId,
                "moneyValue" to moneyValue.toString(),
                "currency" to s,
                "payType" to (payType ?: ""),
            )
        )


    }

    fun createRoleEvent() {
        mFirebaseAnalytics?.logEvent(
            "create_game_role", bundleOf(
                "success" to true
            )
        )
        KKLibUtil.getInstance().customEvent("create_game_role")
    }

    fun gameSigIn() {
        onLogEventFirebase("sign_up", bundleOf("success" to true))
        KKLibUtil.getInstance().customEvent("sign_up")
    }

    fun inLogin() {
        onLogEventFirebase("login", bundleOf("success" to true))
        KKLibUtil.getInstance().customEvent("login")
    }

    fun openFirst() {
        val eventName = "first_open"
        // Firebase gets the device id and the current time in millis. On the Adjust side the
        // device id also becomes the event's deduplication id.
        Log.d(TAG, "openFirst eventName: $eventName")
        onLogEventFirebase(
            eventName, bundleOf(
                "success" to true,
                "item_id" to DeviceUtils.getUniqueDeviceId(),
                "item_name" to System.currentTimeMillis().toString(),
                "content_type" to "time"
            )
        )
        KKLibUtil.getInstance().customEvent(eventName, editEvent = {
            it.setDeduplicationId(DeviceUtils.getUniqueDeviceId())
            it
        })
    }


    /**
     * Both Firebase calls use the name "purchase". The first carries only pid. The second carries
     * the amount, payment type, currency and the logged-in user id, which is empty when no user is
     * logged in.
     */
    fun order(orderId: String, pid: String?, money: String?, payType: String?, onUnit: String?) {
        Log.d(TAG, "order:  money $money")
        val currency = onUnit ?: unit
        val moneyValue = moneyValue(money ?: "")
        // For example, money null or "abc" gives 0.0, and the method returns before any analytics
        // call; only the debug line above has been logged.
        if (moneyValue == 0.0) return
        Log.d(TAG, "order:  moneyValue $moneyValue")
        val eventName = "purchase"
        Log.d(TAG, "order:  eventName $eventName")
        mFirebaseAnalytics?.logEvent(
            eventName, bundleOf(
                "success" to true,
                "value" to (pid ?: "")
            )
        )
        val user = AgentLoginModelHolder.instance.logInUser
        val userid = user?.userid ?: ""
        Log.d(TAG, "order:  ${eventName.uppercase()}  ")
        onLogEventFirebase(
            eventName, bundleOf(
                "value" to moneyValue,
                "content_type" to payType,
                "transaction_id" to (pid ?: ""),
                "currency" to currency,
                "content" to userid
            )
        )
        // The lambda sets the order id and revenue on the Adjust event and returns that same
        // event, so customEvent tracks it. The map repeats the Firebase fields as callback
        // parameters, with the amount as text, e.g. 12.5 becomes "12.5".
        KKLibUtil.getInstance().customEvent(eventName, editEvent = {
            it.setOrderId(orderId)
            it.setRevenue(moneyValue, currency)
            it
        }, map = mapOf(
            "value" to moneyValue.toString(),
            "content_type" to (payType ?: ""),
            "transaction_id" to (pid ?: ""),
            "currency" to currency,
            "content" to userid
        ))
    }

    fun platformPackageEvent(id: String) {
    }

    fun receiveLevelPackageEvent(level: Int) {
    }

    fun roleEvent(level: Int) {
    }

    fun purchaseUser(userId: String) {
        onLogEventFirebase(
            "purchase_user", bundleOf(
                "success" to true,
                "value" to userId
            )
        )
        KKLibUtil.getInstance().customEvent("purchase_user", null, mapOf("userId" to userId))
    }

    fun userId(userId: String) {
        onLogEventFirebase("userid", bundleOf("success" to true, "value" to userId))
        KKLibUtil.getInstance().customEvent("userid", null, mapOf("userId" to userId))
    }


    companion object {
        const val SIGN_STATUS = "Sign_status"
        const val SIGN_USERID = "userid"
        const val SIGN_ACCOUNT = "account"
        private const val ACCOUNT = "account"
        private var sInstance: AnalyticsEventUtil? = null
        /**
         * Read once, when the companion object is initialized, so later changes to
         * RemitHelper.currencyUnit are not seen here.
         */
        private val unit = RemitHelper.currencyUnit

        @JvmStatic
        fun getInstance(): AnalyticsEventUtil {
            if (sInstance == null) {
                sInstance = AnalyticsEventUtil()
            }
            return sInstance!!
        }

        private const val TAG = "AnalyticsEventUtil"
    }
}
