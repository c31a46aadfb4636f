/*
 * Takes a JSON payment request from the "data" extra and either starts a payment or finishes at
 * once. parseData reads "payType" into mPayType and then switches on the "mode" field of the
 * nested "dataJson" object. The "alipay" mode runs the Alipay flow, "miniprogram" opens a WeChat
 * mini program, and the "zfypay" and "heepay" modes end unpaid. Each finished payment reaches
 * onResult. onResult always returns RESULT_OK and carries success or failure in the boolean extra
 * "PayWebViewResult". An unknown mode finishes without setting a result, so the caller gets the
 * default RESULT_CANCELED.
 */
package com.jalmevel.game.extra.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.jalmevel.game.R
import com.jalmevel.game.extra.alipay.Alipay
import com.jalmevel.game.extra.wxapi.WXPayEntryActivity
import com.jalmevel.game.supers.agent.AgentActivity
import org.json.JSONObject

class ByAndroidPayingActivity : AgentActivity() {

    /**
     * Set in parseData before the mode dispatch and read only by startHeePayServiceJar, so that
     * order must hold; it is "" when "payType" is missing.
     */
    private var mPayType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when the activity was not started through createIntent. The null becomes
        // "", which the JSONObject constructor rejects, so the request ends with onResult(false).
        val data = intent.getStringExtra("data")

        // Parse failures in "data", "dataJson" or the zfypay "info" object all land here. Such a
        // failure returns false instead of crashing, but only for exceptions thrown during this
        // synchronous call.
        try {
            parseData(data ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(false)
        }
    }

    private fun parseData(parameter: String) {
        val jsonObject = JSONObject(parameter)
        mPayType = jsonObject.optString("payType")
        // "dataJson" is the /pay answer written as a JSON string (RemitHelper.entryAndroidPay);
        // getString throws when it is absent. The optString reads fall back to "" instead.
        val dataObj = JSONObject(jsonObject.getString("dataJson"))
        // A missing "mode" gives "" from optString and falls through to the else branch.
        val mode = dataObj.optString("mode") ?: ""

        when (mode) {
            "alipay" -> {
                val orderInfo = dataObj.optString("orderInfo")
                doAlipay(orderInfo)
            }
            "zfypay" -> {
                val sign = dataObj.optString("signature")
                val order = dataObj.optString("order")
                // Parsing "info" throws when it is absent or not JSON, and onCreate then catches
                // it.
                val infoJson = JSONObject(dataObj.optString("info"))
                val appid = infoJson.optString("appid")
                val clientIp = infoJson.optString("clientIp")
                val subject = infoJson.optString("subject")
                val amount = infoJson.optInt("amount")
                val body = infoJson.optString("body")
                val notifyUrl = infoJson.optString("notifyUrl")
                val appInfo = infoJson.optString("appinfo")
                val payChannelId = infoJson.optString("payChannelId")
                val version = infoJson.optString("version")
                // No zfypay SDK is linked: the order stays unpaid.
                onResult(false)
            }

            "heepay" -> {
                val paymentInfo = PaymentInfo().apply {
                    tokenID = dataObj.optString("tokenId")
                    agentId = dataObj.optString("agentId")
                    billNo = dataObj.optString("order")
                }
                startHeePayServiceJar(paymentInfo)
            }
            "miniprogram" -> {
                val appID = dataObj.optString("appId")
                // The same appId goes to WXPayEntryActivity, to the created API and to its
                // registration.
                WXPayEntryActivity.setAppId(appID)
                val api = WXAPIFactory.createWXAPI(this, appID)
                api.registerApp(appID)
                val req = WXLaunchMiniProgram.Req()
                req.userName = dataObj.optString("userName")
                req.path = dataObj.optString("path")
                // optInt gives 0 when "miniprogramType" is absent.
                req.miniprogramType = dataObj.optInt("miniprogramType")
                // WeChat answers through WXPayEntryActivity; without WeChat nothing is sent.
                WXPayEntryActivity.onPayResp = { onResult(it) }
                // When sendReq returns false, the shared callback is cleared so that a later
                // response cannot call into this finishing activity. On success the activity stays
                // open until WXPayEntryActivity invokes onPayResp.
                if (!api.sendReq(req)) {
                    WXPayEntryActivity.onPayResp = null
                    onResult(false)
                }
            }
            else -> finish()
        }
    }

    private fun startHeePayServiceJar(paymentInfo: PaymentInfo) {
        paymentInfo.tokenID
        paymentInfo.agentId
        paymentInfo.billNo

        when (mPayType) {
            "alipay" -> {

            }
            "weixin" -> {

            }
        }
        // No heepay SDK is linked: the order stays unpaid.
        onResult(false)
    }

    /**
     * Success gives true, and every error code or a cancel gives false. onDealing only shows a
     * toast, so the activity stays open with no result set.
     */
    private fun doAlipay(pay_param: String) {
        Alipay(this, pay_param, object : Alipay.AlipayResultCallBack {
            override fun onSuccess() {
                Toast.makeText(
                    this@ByAndroidPayingActivity,
                    R.string.agent_str_pay_success_hint,
                    Toast.LENGTH_SHORT
                ).show()
                onResult(true)
            }

            override fun onDealing() {
                Toast.makeText(
                    this@ByAndroidPayingActivity,
                    R.string.agent_str_pay_handling_hint,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onError(error_code: Int) {
                // Each known Alipay error code picks its own hint, and any other code shows the
                // generic error hint. All of them then report failure.
                when (error_code) {
                    Alipay.ERROR_RESULT -> {
                        Toast.makeText(
                            this@ByAndroidPayingActivity,
                            R.string.agent_str_pay_fail_result_parse_error_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    Alipay.ERROR_PAY -> {
                        Toast.makeText(
                            this@ByAndroidPayingActivity,
                            R.string.agent_str_pay_error_pay_code_fail_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    Alipay.ERROR_NETWORK -> {
                        Toast.makeText(
                            this@ByAndroidPayingActivity,
                            R.string.agent_str_pay_fail_network_connect_error_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else -> {
                        Toast.makeText(
                            this@ByAndroidPayingActivity,
                            R.string.agent_str_pay_error_hint,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                onResult(false)
            }

            override fun onCancel() {
                Toast.makeText(
                    this@ByAndroidPayingActivity,
                    R.string.agent_str_pay_cancel_hint,
                    Toast.LENGTH_SHORT
                ).show()
                onResult(false)
            }
        }).doPay()
    }

    /**
     * Forwards any sub-activity result as RESULT_OK whatever resultCode was. It adds no
     * "PayWebViewResult" extra, and data may be null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Callers must read the boolean extra, not the result code, because the code is RESULT_OK for
     * both outcomes.
     */
    private fun onResult(isSuccess: Boolean) {
        val intent = Intent()
        intent.putExtra("PayWebViewResult", isSuccess)
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {

        private const val TAG = "ByAndroidPayingActivity"

        @JvmStatic
        fun createIntent(context: Context, string: String): Intent {
            return Intent(context, ByAndroidPayingActivity::class.java).also {
                it.putExtra("data", string)
            }
        }

    }

}
