/*
 * A full-screen panel for resetting a password by SMS code: it reads a phone number, a
 * verification code and a new password, checks them locally and posts them to the server. The
 * click handler routes every tappable view. The code button checks the number and asks the server
 * to send a code; a successful reply starts a countdown that blocks the button until the timer's
 * end callback frees it again. The selected country code is shared state: the picker popup
 * replaces it, and both the phone check and the send request read it. Removing the panel stops the
 * timer.
 */
package com.jalmevel.game.direct.gamer_login.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.dial_code.CountryCodePanelPop
import com.jalmevel.game.dial_code.CountryCodeV2
import com.jalmevel.game.direct.gamer_login.AuthEventProxy
import com.jalmevel.game.direct.web.view_holder.KKV2WebViewViewPanel
import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.utils.visibleFromLeftAnimation
import com.jalmevel.game.supers.utils.timer.EndTimerListener
import com.jalmevel.game.supers.utils.timer.ITimerListener
import com.jalmevel.game.supers.utils.timer.TimerDelegate
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.KKUtil
import com.jalmevel.game.utils.doPost
import java.util.Locale
import org.json.JSONObject

class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) : NeoPanel(context, mParentView), View.OnClickListener,
    ITimerListener, EndTimerListener {
    /**
     * Starts from KKUtil's current country and is replaced only by the picker callback in
     * showCountryCode.
     */
    private var mCurrentCountryCode: CountryCodeV2 = KKUtil.createCurrentCountryCode()

    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null
    private var getAuthCode: Button? = null
    private var mResetButton: TextView? = null
    private var mCheckbox: CheckBox? = null
    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame: View? = null
    /**
     * One timer serves the whole panel; startTimer sets its listeners again on each run, and both
     * remove methods stop it.
     */
    private val mTimer = TimerDelegate.newInstance()

    override fun getLayoutId(): Int {
        return R.layout.agent_main_forget_pass_word_v2_view_holder
    }

    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mPwInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        getAuthCode = mContentView?.findViewById(R.id.cs_auth_code_btn)
        mResetButton = mContentView?.findViewById(R.id.cs_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.ext_pass)
        authCodeTv = mContentView?.findViewById(R.id.cs_auth_code)

        tvCountryCode?.text = mCurrentCountryCode.dialCode

        // The host context must implement AuthEventProxy, or this cast throws. Ticking the box
        // writes the flag back, so the agreement lives in the context rather than in this panel.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).userAgreed()
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as AuthEventProxy).setUserAgreed(isChecked)
        }

        // All five ids are sent to onClick below; an id missing from the layout is skipped by the
        // safe call.
        arrayOf(
            R.id.btn_tip,
            R.id.cs_page_back,
            R.id.cs_auth_code_btn,
            R.id.mCountryCode,
            R.id.cs_login,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * The agreement is checked first and returns false with its own long toast, before any field
     * is read. Then the new password and the code must both be non-empty; the phone number is not
     * checked here. Example: box ticked, code empty, gives the empty-fields hint and false.
     */
    private fun checkOther(): Boolean {
        var ret = true
        // Despite its name, this holds the new password text.
        val account = passWordTv?.textString ?: ""
        val authCode = authCodeTv?.textString ?: ""
        mCheckbox?.let {
            if (it.isChecked.not()) {
                Toast.makeText(mContext, mContext.getString(R.string.agent_tip), Toast.LENGTH_LONG)
                    .show()
                return false
            }
        }

        if (account.isEmpty() || authCode.isEmpty()) {
            ret = false
        }

        if (!ret) {
            val toastString = Agent.getContext()
                .getString(R.string.agent_str_account_or_password_verification_code_not_null_hint)
            ToastView.toastInfo(mContext, tr(toastString))
        }
        return ret
    }

    /**
     * 检查手机号码是否合法
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.textString ?: ""
        var ret = true
        // Only China uses the exact mobile regex; every other country only needs a non-empty
        // number. Example: "12345" fails with China selected but passes with any other country.
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            if (!RegexUtils.isMobileExact(mobile)) {
                ret = false
                val toastString = mContext.getString(R.string.agent_str_illegal_phone_number_hint)
                ToastView.toastInfo(mContext, tr(toastString))
            }
        } else {

            if (mobile.isEmpty()) {
                ret = false
                val toastString =
                    mContext.getString(R.string.agent_str_illegal_phone_number_hint_1)
                ToastView.toastInfo(mContext, tr(toastString))
            }
        }

        return ret
    }

    private fun onPolicy() {
        KKV2WebViewViewPanel(mContext, mParentView)
            .setWebUrl(AgentApi.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Sends the three fields as typed; the country code is not included. On success it only shows
     * a toast and the panel stays open. On failure it shows the error's message, or the network
     * hint when there is none.
     */
    private fun onReset() {
        val mobile = mobileTv?.textString ?: ""
        val authCode = authCodeTv?.textString ?: ""
        val password = passWordTv?.textString ?: ""

        doPost(
            "/kkrechange",
            listOf(
                "user" to mobile,
                "code" to authCode,
                "pass" to password
            )
        ).forRequestString {
            if (it.isSuccess) {
                val toastString = Agent.getContext().getString(R.string.agent_str_reset_password_success_hint)
                ToastView.toastInfo(mContext, tr(toastString))
            } else {
                var message = it.e?.message
                if (message == null) {
                    message = tr(mContext.getString(R.string.agent_str_network_connection_exception))
                }
                ToastView.toastInfo(mContext, message)
            }
        }
    }

    /**
     * Posts the number with type "reset" and the current dial code. A success reply goes to
     * onVerifyCodePars; if that throws (for example, a body that is not JSON), the network hint is
     * shown and no countdown starts.
     */
    private fun requestAuthCode() {
        val account = mobileTv?.textString ?: ""
        doPost(
            "/kksendmobile",
            listOf(
                "user" to account,
                "type" to "reset",
                "sms_area" to mCurrentCountryCode.dialCode
            )
        ).forRequestString {
            if (it.isSuccess) {
                try {
                    onVerifyCodePars(it.json)
                } catch (e: Exception) {
                    e.printStackTrace()

                    val toastString = Agent.getContext().getString(R.string.agent_str_network_connection_exception)
                    ToastView.toastInfo(mContext, tr(toastString))
                }
            } else {
                var message = it.e?.message
                if (message == null) {
                    message = tr(mContext.getString(R.string.agent_str_network_connection_exception))
                }
                ToastView.toastInfo(mContext, message)
            }
        }
    }

    /**
     * JSONObject throws before the buttons change, so a reply it cannot parse leaves both buttons
     * as they were.
     */
    private fun onVerifyCodePars(string: String) {
        val json = JSONObject(string)
        // During the countdown the code button cannot be tapped and the reset button can; onTheEnd
        // reverses both.
        getAuthCode?.isClickable = false
        mResetButton?.isClickable = true

        // The countdown length comes from the reply's "time" field, or from the integer resource
        // when that field is absent. Example: {"time":60} gives 60.
        val time = json.optInt(
            "time",
            Agent.getContext().getResources().getInteger(R.integer.agent_base_waiting_time)
        ).toLong()
        startTimer(time)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The login id runs checkOther before checkMobile, so at most one hint toast appears per tap.
     * Only the policy and country-code taps are debounced.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }

            R.id.btn_tip -> {
                if (v != null && DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.cs_login -> {
                if (checkOther()) {
                    if (checkMobile()) {
                        onReset()
                    }
                }
            }

            R.id.cs_auth_code_btn -> {
                if (checkMobile()) {
                    requestAuthCode()
                }
            }

            R.id.mCountryCode -> {
                if (v != null && DebouncingUtils.isValid(v)) {
                    showCountryCode(v)
                }
            }
        }
    }

    /**
     * The popup is given the width of the phone input frame, or 0 if that view is missing. Its
     * callback updates both the label and the shared country code.
     */
    private fun showCountryCode(v: View) {
        val popView = CountryCodePanelPop(mContext)
        popView.w = mInputMobileFrame?.width ?: 0
        popView.mCurrentCountryCode = mCurrentCountryCode
        popView.callback = {
            tvCountryCode?.text = it.dialCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true) //启用状态栏阴影
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(popView)
            .show()
    }

    /**
     * Listeners are set before startTimer. Countdown mode makes onTimer receive decreasing values,
     * and onTheEnd runs when the count finishes.
     */
    private fun startTimer(time: Long) {
        mTimer.setTimerListener(this)
        mTimer.setEndTimerListener(this)
        mTimer.setDuration(time)
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }

    /**
     * 通知当前控件已经在展示， 但其他控件将要展示
     * 此时的逻辑： 需要root控件隐藏， 但依然出现一个前进的控件，且记得控制好height 与width
     */
    override fun enterInAnim(mPreView: NeoPanelView?) {
        // Fades out the panel being covered and slides this one in from the left.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    /**
     * After the countdown the reset button stops being clickable until a new code is requested.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        mResetButton?.isClickable = false
        getAuthCode?.setText(R.string.agent_str_reget)
    }

    /**
     * The remaining count is put into the countdown string resource as text.
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.text = Agent.getContext()
            .getString(R.string.agent_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * The timer is stopped after removal so it does not keep updating the button of a removed
     * panel.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()

        stopTimer()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // The back button comes here too, so leaving by back also ends any running countdown.
        stopTimer()
    }
}
