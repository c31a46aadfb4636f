/*
 * Binds a mobile number to the account in two server calls: request an SMS code, then submit the
 * number with that code. The picked country code decides how the number is checked and is sent as
 * the SMS area. A successful code request starts a countdown on mTimer. Its ticks relabel the code
 * button, and its end makes that button clickable again. isBindOver gets true after a successful
 * bind and false on every dismiss, so a successful bind reports true and then false.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.dial_code.CountryCodePanelPop
import com.jalmevel.game.dial_code.CountryCodeV2
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.hideSysUI
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.utils.timer.EndTimerListener
import com.jalmevel.game.supers.utils.timer.ITimerListener
import com.jalmevel.game.supers.utils.timer.TimerDelegate
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.utils.KKUtil
import com.jalmevel.game.utils.doPost
import org.json.JSONObject
import java.util.Locale

/**
 * Implements both timer listener interfaces so that mTimer can call back into onTimer and onTheEnd
 * on this dialog.
 */
class AccountBandWithMobileDialog : DialogFragment(), ITimerListener,
    EndTimerListener {

    companion object {
        /**
         * Always attaches an empty Bundle; the dialog reads no arguments.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val args = Bundle()
            val fragment = AccountBandWithMobileDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Called with true only from a successful /kkbinding response, and with false from onDismiss
     * on every close.
     */
    var isBindOver: ((Boolean) -> Unit)? = null

    private var mobileTvInputFrame: View? = null
    private var mCountryCode: TextView? = null
    private var mobileTvInput: EditTextWithDelete? = null
    private var mAuthCodeInput: EditTextWithDelete? = null
    private var mAuthCode: TextView? = null
    private var mobileBanding: Button? = null
    /**
     * 获取验证码时需要
     */
    private var mCurrentCountryCode: CountryCodeV2 = KKUtil.createCurrentCountryCode()
    private var mType: String = ""

    /**
     * Shared countdown for the code button; onVerifyPars starts it and onDismiss stops it.
     */
    private var mTimer: TimerDelegate = TimerDelegate.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate because the style must be set before the dialog is built.
        setStyle(
            STYLE_NO_TITLE,
            R.style.Account_Band_With_Mobile_Dialog
        )
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because the dialog window exists only by then.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.agent_account_band_with_mobile_pop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)
        // A tap on the root view that no child consumes closes the dialog.
        view.setOnClickListener {
            dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.dialCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils.isValid rejects repeated clicks on the same view within its
            // interval, so one tap sends at most one request.
            if (DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                if (checkMobile()) {
                    onVerify()
                }
            }
        }
        mobileBanding?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onBanding()
            }
        }
        // Both text watchers apply the same rule, because either field may be edited last: the
        // bind button is enabled only while both fields are non-empty.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            val mobileStr = mobileTvInput?.textString ?: ""
            val authCodeStr = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled =
                mobileStr.isNotEmpty() && authCodeStr.isNotEmpty()
        }
        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            val mobileStr = mobileTvInput?.textString ?: ""
            val authCodeStr = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled =
                mobileStr.isNotEmpty() && authCodeStr.isNotEmpty()
        }
    }

    private fun checkMobile(): Boolean {
        val phone = mobileTvInput?.textString ?: ""
        // For CN the number must match the exact mainland mobile pattern, so "12345" fails. For
        // any other region only emptiness is rejected, so "12345" passes. Each failing case shows
        // a toast and returns false.
        return if (mCurrentCountryCode.code == Locale.CHINA.country) {
            RegexUtils.isMobileExact(phone).apply {
                if (this.not()) {
                    ToastView.toastInfo(
                        Agent.getContext(),
                        Agent.getContext().getString(R.string.agent_str_illegal_phone_number_hint).tr()
                    )
                }
            }
        }else{
            if (phone.isEmpty()){
                ToastView.toastInfo(
                    Agent.getContext(),
                    Agent.getContext().getString(R.string.agent_str_illegal_phone_number_hint_1).tr()
                )
                false
            }else{
                true
            }
        }
    }

    /**
     * 提交
     */
    private fun onBanding() {
        val mobile = mobileTvInput?.textString ?: ""
        val smsCode = mAuthCodeInput?.textString ?: ""
        // Only the enabled-button rule guards this call; the number is not re-checked through
        // checkMobile before submitting.
        doPost("/kkbinding", listOf("user" to mobile, "code" to smsCode))
            .forRequestString(requireContext()) {
            if (it.isSuccess) {
                val message =
                    Agent.getContext().getString(R.string.agent_str_binding_success_hint).tr()
                ToastView.toastInfo(Agent.getContext(), message)
                isBindOver?.invoke(true)
                dismiss()
            } else {
                // Shows the request's own error message when present, otherwise the generic
                // network message.
                val msg = it.e?.message
                    ?: Agent.getContext().getString(R.string.agent_str_network_connection_exception).tr()
                ToastView.toastInfo(Agent.getContext(), msg)
            }
        }
    }

    /**
     * 验证
     */
    private fun onVerify() {
        val mobile = mobileTvInput?.textString ?: ""
        // The type is fixed to "bind", and the area comes from the currently picked country.
        doPost(
            "/kksendmobile",
            listOf("user" to mobile, "type" to "bind", "sms_area" to mCurrentCountryCode.code)
        ).forRequestString(requireContext()) {
            if (it.isSuccess) {
                try {
                    // Wrapped because JSONObject throws on a malformed body, which is reported as
                    // a network error.
                    onVerifyPars(it.json)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastView.toastInfo(
                        Agent.getContext(),
                        Agent.getContext().getString(R.string.agent_str_network_connection_exception).tr()
                    )
                }
            } else {
                val msg = it.e?.message
                    ?: Agent.getContext().getString(R.string.agent_str_network_connection_exception).tr()
                ToastView.toastInfo(Agent.getContext(), msg)
            }
        }
    }

    private fun onVerifyPars(json: String) {
        // Makes the code button non-clickable so no new code can be requested during the
        // countdown; onTheEnd reverses both flags.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val data = JSONObject(json)
        // optInt yields 0 when "time" is missing, so the countdown starts with a zero duration.
        val time = data.optInt("time")
        mType = data.optString("type")
        startTimer(time.toLong())
    }

    private fun showCountryCode() {
        // The panel width follows the input frame and is 0 if the frame is not laid out yet. The
        // panel is preselected with the current country, and its callback updates both the label
        // and the field.
        val popupView = CountryCodePanelPop(context = requireContext()).apply {
            w = mobileTvInputFrame?.width ?: 0
            mCurrentCountryCode = this@AccountBandWithMobileDialog.mCurrentCountryCode
            callback = {
                mCountryCode?.text = it.dialCode
                this@AccountBandWithMobileDialog.mCurrentCountryCode = it
            }
        }
        // Slides in from the right without a shadow or blur, and isDestroyOnDismiss frees the
        // panel each time it closes.
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(popupView)
            .show()
    }

    /**
     * Listeners are registered before every start, so each request's countdown reports back to
     * this dialog.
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

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // requireActivity throws when the fragment is detached, so the call is guarded and the
        // dismiss still finishes.
        try {
            requireActivity().hideSysUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stopping the countdown here keeps ticks from updating views after the dialog is gone.
        stopTimer()
        isBindOver?.invoke(false)
    }

    /**
     * Makes the code button clickable for a new request and makes the bind button non-clickable;
     * its enabled state from the watchers is left unchanged.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.agent_str_reget)
    }

    /**
     * Each tick writes the counter into the countdown label; for example, 42 fills the string's
     * placeholder with "42".
     */
    override fun onTimer(counter: Long) {
        mAuthCode?.text = Agent.getContext()
            .getString(R.string.agent_str_reget_verification_code_count_down, counter.toString())
    }


}
