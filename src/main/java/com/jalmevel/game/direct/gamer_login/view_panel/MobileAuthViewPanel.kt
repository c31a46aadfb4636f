/*
 * Shows a phone-number login panel that asks the server to send an SMS code, then signs the user
 * in with the number and code in a single step. Taps go through onClick. The code button checks
 * the number and posts to /kksendmobile, and the reply sets a countdown that keeps the button
 * disabled. The next button checks the number, the policy consent and the code, then posts to
 * /kkphone and parses an AuthUser. The chosen country is shared state that validation and both
 * requests read, and the countdown is stopped whenever the panel is cleared or removed.
 */
package com.jalmevel.game.direct.gamer_login.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.dial_code.CountryCodePanelPop
import com.jalmevel.game.dial_code.CountryCodeV2
import com.jalmevel.game.direct.web.view_holder.KKV2WebViewViewPanel
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.utils.timer.EndTimerListener
import com.jalmevel.game.supers.utils.timer.ITimerListener
import com.jalmevel.game.supers.utils.timer.TimerDelegate
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.ChannelUtil
import com.jalmevel.game.utils.KKUtil
import com.jalmevel.game.utils.doPost
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the timer callbacks itself, so startTimer registers this panel as both the tick
 * listener and the end listener.
 */
class MobileAuthViewPanel @JvmOverloads constructor(
        context: Context,
        mParentView: ViewGroup
) : NeoPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {

    private var mobileTv: EditTextWithDelete? = null//手机号
    private var mAuthCode: EditTextWithDelete? = null//验证码
    private var getAuthCode: Button? = null//短信验证码获取
    /**
     * Created once in init and reused for every countdown; startTimer configures it again each
     * time.
     */
    private var mTimer: TimerDelegate

    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame: View? = null
    private var verifyNext: TextView? = null


    /**
     * The selected country decides which number check applies, and the picker callback in
     * showCountryCode replaces it.
     */
    private var mCurrentCountryCode: CountryCodeV2 = KKUtil.createCurrentCountryCode()

    /**
     * The host supplies this consent check. While it is null the next button does nothing, and
     * when it returns false no login is attempted.
     */
    private var onPolicyAgree: (() -> Boolean)? = null

    fun setOnPolicyAgree(f: () -> Boolean) { onPolicyAgree = f }


    init {
        mTimer = TimerDelegate.newInstance()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_main_mobile_v2_login_view_holder
    }

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)

        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.dialCode
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // Both fields share this rule, so the next button shows as selected only when the number
        // and the code are both non-empty. The click handler does not read this state and
        // validates again.
        mAuthCode?.setOnAfterTextChanged {
            val phone = mobileTv?.textString
            val auth = mAuthCode?.textString
            verifyNext?.isSelected = (phone?.isNotEmpty() ?: false) && (auth?.isNotEmpty()
                    ?: false)
        }

        mobileTv?.setOnAfterTextChanged {
            val phone = mobileTv?.textString
            val auth = mAuthCode?.textString
            verifyNext?.isSelected = (phone?.isNotEmpty() ?: false) && (auth?.isNotEmpty()
                    ?: false)
        }

        // One listener serves all four controls, and onClick dispatches by view id.
        intArrayOf(R.id.contact_sever, R.id.txt_mobile_verify_next, R.id.mCountryCode, R.id.btn_mobile_reg_code)
                .forEach {
                    mContentView?.findViewById<View>(it)?.setOnClickListener(this)
                }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // -1 is MATCH_PARENT, so the panel fills its parent in both directions.
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = -1
            width = -1
        }
    }

    override fun enterInAnim(mPreView: NeoPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.textString ?: ""
        // China numbers (country code CN) must match the library's exact mobile pattern. Any other
        // country only needs a non-empty string, so "123" passes for a non-China code. Each
        // failing branch shows its own toast and returns false.
        return if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val s = RegexUtils.isMobileExact(mobile)
            if (!s) ToastView.toastInfo(mContext, mContext.getString(R.string.agent_str_illegal_phone_number_hint).tr())
            s

        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.agent_str_illegal_phone_number_hint_1).tr())
                false
            } else {
                true
            }

        }
    }

    private fun checkAuthCode(): Boolean {
        val auth = mAuthCode?.textString ?: ""
        return if (TextUtils.isEmpty(auth)) {
            ToastView.toastInfo(mContext, Agent.context.getString(R.string.agent_str_enter_verification_code_alert).tr())
            false
        } else {
            true
        }

    }

    /**
     * 登录 这种是一步式的登录
     */
    private fun onLogIn() {
        // onClick has already checked the number and the consent, so only the code is checked here
        // before the request.
        if (checkAuthCode()) {
            onRegister()
        }
    }

    /**
     * 获取短信验证码
     */
    private fun onVerify() {
        val mobile = mobileTv?.textString ?: ""
        // Here sms_area carries the dial code, and type is fixed to login.
        val forRequest = "/kksendmobile".doPost(
                listOf(
                        "user" to mobile,
                        "type" to "login",
                        "sms_area" to mCurrentCountryCode.dialCode
                )
        )

        // On success the JSON reply starts the countdown. On failure the error message is toasted,
        // or a generic network text when there is no message.
        forRequest.forRequestString(mContext) {
            if (it.isSuccess) {
                try {
                    // The catch below turns any JSON error into the network error toast.
                    onVerifyPars(it.json)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastView.toastInfo(mContext, Agent.context.getString(R.string.agent_str_network_connection_exception).tr())
                }

            } else {
                ToastView.toastInfo(mContext, it.e?.message
                        ?: mContext.getString(R.string.agent_str_network_connection_exception).tr())
            }
        }
    }

    @Throws(JSONException::class)
    private fun onVerifyPars(json: String) {
        val jo = JSONObject(json)
        // The code button stays unclickable until onTheEnd or clear makes it clickable again.
        getAuthCode?.isClickable = false
        // The countdown length comes from the reply's time field and falls back to the resource
        // default when that key is missing or not a number; {"time":60} gives 60.
        val timer = jo.optInt("time", Agent.context.resources.getInteger(R.integer.agent_base_waiting_time))
        startTimer(timer.toLong())
    }


    /**
     * 登录成功
     */
    private fun onLogInUser(model: AuthUser?) {
        // Tags the user with the login type before saving it and passing its JSON to the host
        // callback.
        model?.mLogInType = "Mobile"
        AgentSp.saveLogInUser(model)
        Agent.userEvent().onLogInCallBack(GsonUtils.toJson(model))
        // A new registration reports the user id and a sign-up event, and an existing account
        // reports a login event. A null model also takes the login branch.
        if (model?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(model.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // Closing the panel stack also stops the countdown through the override below.
        removeAllFromParent()
    }


    /**
     * 注册
     */
    private fun onRegister() {
        val authCode = mAuthCode?.textString ?: ""
        val mobile = mobileTv?.textString ?: ""
        val inv = ChannelUtil.getChannel(mContext)
        // Here sms_area is the country code rather than the dial code. inv is the channel, or
        // empty when none is found.
        val doPost = "/kkphone".doPost(
                listOf(
                        "user" to mobile,
                        "code" to authCode,
                        "sms_area" to mCurrentCountryCode.code,
                        "inv" to (inv ?: "")
                )
        )
        // The reply is parsed into an AuthUser. Success logs the user in, and failure toasts the
        // error or an interruption hint.
        doPost.forRequest(mContext, ModelParse(AuthUser::class.java)) {
            if (it.isSuccess) {
                onLogInUser(it.model)
            } else {
                ToastView.toastInfo(mContext, it.e?.message
                        ?: Agent.context.getString(R.string.agent_str_network_intgerruption_and_check__hint).tr())
            }
        }
    }

    private fun onWeb(title: String?, addr: String?) {
        KKV2WebViewViewPanel(mContext, mParentView)
                .setWebUrl(addr.orEmpty())
                .setTitleTxt(title.orEmpty())
                .addToParent(this.mContentView)
    }

    private fun showContactSever() {
        // Casts the context to Activity, so this panel must be built with an Activity context.
        Agent.userEvent().enterServiceCenter(mContext as Activity)
    }


    /**
     * The listeners, duration and direction are set again before every start, so each request uses
     * the length from its own reply.
     */
    private fun startTimer(timer: Long) {
        mTimer.setTimerListener(this)
        mTimer.setEndTimerListener(this)
        mTimer.setDuration(timer)
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }

    override fun onTimer(counter: Long) {
        // Puts the remaining count into the button label on each tick.
        getAuthCode?.text = Agent.context.getString(R.string.agent_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Makes the button clickable again and restores its label once the countdown ends.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.agent_str_reget)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.contact_sever -> {
                // Debounced so that quick repeated taps do not open the service center twice.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }

            }

            R.id.mCountryCode -> {
                showCountryCode(v)

            }

            R.id.btn_mobile_reg_code -> {
                // A failed number check has already shown a toast, so no request is sent.
                if (checkMobile()) onVerify()
            }
            R.id.txt_mobile_verify_next -> {
                // The checks run in order: number, then consent, then the code inside onLogIn. The
                // first failure stops the chain.
                if (checkMobile()) {
                    val g = onPolicyAgree
                    g ?: return
                    if (g.invoke()) {
                        onLogIn()
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun showCountryCode(v: View?) {

        val countryCodePop = CountryCodePanelPop(mContext)
        // The popup takes the input frame's width and uses twice its height as the anchor height;
        // a 120 px frame gives 240. Both values are 0 before layout.
        countryCodePop.w = mInputMobileFrame?.width ?: 0
        countryCodePop.mCurrentCountryCode = mCurrentCountryCode

        countryCodePop.anchorHeight = (mInputMobileFrame?.height ?: 0) * 2

        // Picking a country updates the label and the state that later checks and requests read.
        countryCodePop.callback = {
            tvCountryCode?.text = it.dialCode
            mCurrentCountryCode = it
        }
        // The popup has no shadow or blur, is destroyed on dismiss and opens to the right.
        XPopup.Builder(mContext)
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(countryCodePop)
                .show()
    }


    /**
     * Resets the form for reuse: stops any countdown, allows a new code request and empties both
     * fields.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Stops the timer after removal so that no countdown keeps running once the panel leaves its
     * parent.
     */
    override fun removeFromParent() {
        super.removeFromParent()

        stopTimer()
    }

    /**
     * Applies the same cleanup when the whole panel stack is removed, as happens after a
     * successful login.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()

        stopTimer()
    }

}
