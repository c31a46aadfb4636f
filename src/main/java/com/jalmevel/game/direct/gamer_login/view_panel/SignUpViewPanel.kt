/*
 * A sign-up panel that reads an account name, a password and its confirmation, checks them, and
 * then posts them to "/kkenrolment". initView looks up the views and wires the click handler, and
 * onClick routes each tap to registering, going back or opening a web page. On a successful reply,
 * onLogInUser saves the user, sends analytics events, passes the user as JSON to the user event
 * callback and closes the panels. The "agreed" state of the checkbox is shared with the hosting
 * context, which must implement AuthEventProxy or the casts throw ClassCastException.
 */
package com.jalmevel.game.direct.gamer_login.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.AuthEventProxy
import com.jalmevel.game.direct.web.view_holder.KKWebViewViewUserDealPanel
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.utils.visibleFromLeftAnimation
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.ChannelUtil
import com.jalmevel.game.utils.doPost

class SignUpViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView), View.OnClickListener {
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null


    /**
     * The previous panel fades out while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: NeoPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int = R.layout.agent_main_register_account_v2_view_holder

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The box starts from the agreement value kept by the hosting context.
        mCheckbox?.isChecked =
            (mContext as AuthEventProxy).userAgreed()
        // Each toggle is written back, so the context's value follows the box.
        mCheckbox?.setOnCheckedChangeListener { _, isChecked -> (mContext as AuthEventProxy).setUserAgreed(isChecked) }
        // Only these five ids get this panel as their click listener, and onClick dispatches on
        // the same ids.
        intArrayOf(
            R.id.cs_page_back,
            R.id.cs_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy
        ).forEach { res ->
            mContentView?.findViewById<View>(res)?.setOnClickListener(this)
        }
    }

    /**
     * Opens a web panel on top of this one showing the policy URL, titled with the app name.
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(AgentApi.policyUrl())
            .setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    /**
     * Same as onPolicy but loads the service terms URL.
     */
    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(AgentApi.serviceUrl())
            .setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onRegister() {
        // Missing views read as empty strings, so the empty check below also catches them.
        val mUserName = mAccountTv?.textString ?: ""
        val mPassWord = mPassTv?.textString ?: ""
        val mConfirmPass = mConfirmPassTv?.textString ?: ""
        // Checks run in order (agreement, then empty fields, then mismatch) and stop at the first
        // failure, so only one message shows. A null checkbox gives null, not false, so this check
        // is skipped.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.agent_tip),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Only name and password are tested here; an empty confirmation with a non-empty password
        // fails the mismatch check instead.
        if (mUserName.isEmpty() || mPassWord.isEmpty()) {
            ToastView.toastInfo(mContext, Agent.context.getString(R.string.agent_str_name_or_password_not_null_hint).tr())
            return
        }

        // For example, "abc" and "abd" show the mismatch hint and return without sending a
        // request.
        if (mConfirmPass != mPassWord) {
            ToastView.toastInfo(mContext, Agent.context.getString(R.string.agent_str_password_unequal_hint).tr())
            return
        }

        // The install channel is sent as the inviter code
        val recommender: String = ChannelUtil.getChannel(mContext) ?: ""
        doPost(
            "/kkenrolment",
            listOf(
                "user" to mUserName,
                "pass" to mPassWord,
                "verify" to mConfirmPass,
                "inv" to recommender
            )
        ).forRequest(mParse = ModelParse<AuthUser>(AuthUser::class.java)) { loginResponse ->
            if (loginResponse.isSuccess) {
                // The model may be null; onLogInUser handles that with safe calls.
                onLogInUser(loginResponse.model)
            } else {
                // Falls back to the generic network message when the failure carries no exception
                // message.
                ToastView.toastInfo(
                    Agent.context,
                    loginResponse.e?.message ?: Agent.context.getString(R.string.agent_str_network_connection_exception).tr()
                )
            }
        }
    }

    private fun onLogInUser(response: AuthUser?) {
        // The login type is set before saving, so the stored user is marked as an account sign-in.
        response?.mLogInType = "Account"
        AgentSp.saveLogInUser(response)
        ToastView.toastInfo(
            mContext,
            Agent.context.getString(R.string.agent_str_register_success).tr()
        )

        // A true isRegister sends the user id and a sign-up event; false or a null response sends
        // a login event instead.
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }

        Agent.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        // Unlike the back button, which calls removeFromParent, a successful sign-up calls
        // removeAllFromParent.
        removeAllFromParent()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            R.id.btn_tip, R.id.tv_policy -> {
                // DebouncingUtils rejects rapid repeat taps, so one burst of taps opens at most
                // one web panel.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
        }
    }

    /**
     * The panel is centered and fills its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }
}
