/*
 * Screen for setting a first password or changing an existing one. onInitView hides the save
 * button, shows a loading state and requests the account's password info. onEditPwdInfo then
 * builds a PasswordSettingViewPanel inside mPanelView, shows the save button, and records in
 * isResetPw whether a password already exists. Pressing keep runs sendOver, which reads the three
 * fields from the panel, validates them and posts them. On success, onEnterLogin clears the user,
 * sets the login type and finishes the activity.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.forRequestFlowString
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost
import com.jalmevel.game.supers.views.statelayout.StateLayout
import com.jalmevel.game.utils.doPost

import org.json.JSONException
import org.json.JSONObject

class PasswordSettingFragment : AgentFragment(), NeoPanelHost, View.OnClickListener {
    private var mPanelView: NeoPanelContainer? = null
    private var mLoading: StateLayout? = null
    private var mNavBack: TextView? = null
    private var keep: TextView? = null

    /**
     * Defaults to true, so the old password stays required unless the info reply reports issetPwd
     * as "0".
     */
    private var isResetPw = true
    private var mSettingViewHolder: PasswordSettingViewPanel? = null

    override fun getLayoutId(): Int {
        return R.layout.agent_main_password_setting_fragment
    }

    override fun onInitView(view: View, bundle: Bundle?) {
        super.onInitView(view, bundle)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mNavBack = view.findViewById(R.id.mNavBack)
        keep = view.findViewById(R.id.keep)
        mNavBack?.setOnClickListener(this)
        keep?.setOnClickListener(this)

        // Kept hidden until onEditPwdInfo has run, so saving is only offered after the info
        // request succeeds.
        keep?.visibility = View.GONE
        requestWpInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.keep -> {
                sendOver()
            }
        }
    }

    private fun requestWpInfo() {
        mLoading?.isNoBackground = true
        mLoading?.showLoading()
        getScope {
            "/kkeditPwdInfo".doPost().forRequestFlowString { result ->
                if (result.isSuccess()) {
                    // A parse failure, such as a reply with no "info" object, lands in the catch
                    // and shows the data-exception error instead of the content.
                    try {
                        onEditPwdInfo(result.json)
                        mLoading?.showContent()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(Agent.context.getString(R.string.agent_data_exception))
                        mLoading?.showError()
                    }
                } else {
                    // The error text is the exception message when there is one, otherwise the
                    // no-network string.
                    mLoading?.setErrorTextEx(result.e?.message ?: Agent.context.getString(R.string.agent_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    @Throws(JSONException::class)
    private fun onEditPwdInfo(content: String) {
        // getJSONObject throws JSONException when "info" is missing, and requestWpInfo catches it.
        // optString returns "" for absent keys, so a missing issetPwd matches neither "1" nor "0"
        // below.
        val info = JSONObject(content).getJSONObject("info")
        val account = info.optString("nick")
        mPanelView?.let {
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, it).apply {
                setOnAccountTxt(account)
                // The panel is put in reset mode only when issetPwd is exactly "1".
                setOnResetPw("1" == info.optString("issetPwd"))
            }


            mSettingViewHolder?.addToParent(this)
        }

        keep?.visibility = View.VISIBLE
        // Any value other than "1" or "0" leaves the title and isResetPw unchanged.
        if (info.optString("issetPwd") == "1") {
            mNavBack?.text = _mActivity.getString(R.string.agent_pw_reset)
            isResetPw = true
        } else if (info.optString("issetPwd") == "0") {
            mNavBack?.text = _mActivity.getString(R.string.agent_pw_set)
            isResetPw = false
        }
    }

    private fun sendOver() {
        // If the panel was never built, all three values are "", so the first check below stops
        // with the input-password toast.
        val newPw = mSettingViewHolder?.getNewPw() ?: ""
        val confirmPw = mSettingViewHolder?.getConfirmPw() ?: ""
        val primaryPw = mSettingViewHolder?.getPrimaryPw() ?: ""

        if (newPw.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.agent_pwd_setting_input_pwd).tr())
            return
        }
        // In set mode (isResetPw false), an empty old password passes and is sent as an empty
        // old_pass.
        if (primaryPw.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.agent_pwd_setting_input_pri_pwd).tr())
            return
        }
        // Checks run in order and stop at the first failure. For example, new "abc" with confirm
        // "abd" shows the mismatch toast and sends no request.
        if (newPw != confirmPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.agent_pwd_setting_pri_eq_new).tr())
            return
        }

        getScope {
            // The confirmation is sent too, as q_pass, alongside old_pass and new_pass.
            val body = listOf(
                "old_pass" to primaryPw,
                "new_pass" to newPw,
                "q_pass" to confirmPw
            )
            "/kkeditPwd".doPost(body).forRequestFlowString { result ->
                if (result.isSuccess()) {
                    onEnterLogin()
                } else {
                    val error =  "${result.e?.message ?: _mActivity.getString(R.string.agent_str_not_network).tr()}"
                    ToastView.toastInfo(_mActivity, error)
                }
            }
        }
    }

    /**
     * Called only after a successful change. It clears the stored user and sets mLoginType before
     * closing the hosting activity.
     */
    internal fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, Agent.context.getString(R.string.agent_m_log_in_again).tr())
        Agent.userEvent().userClear(_mActivity)
        Agent.userEvent().mLoginType = "auth_login"
        _mActivity.finish()
    }

    companion object {
        fun newInstance(): PasswordSettingFragment {
            // The bundle is empty, and the fragment reads no arguments from it.
            val args = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
