/*
 * A login screen panel where the user enters an account name and a password. initView binds the
 * two input fields and the login button. When the host activity reports an auth login, it prefills
 * the account from the first saved entry. It also keeps the button's selected state matched to
 * check whenever either field changes. A login click runs check, then onLogin consults
 * onPolicyAgree and posts the credentials. On success, onLogInUser logs analytics, stores the
 * user, notifies the agent's user event listener and removes the panel. Forget, register and
 * contact clicks go to the owner's hooks or to the service center.
 */
package com.jalmevel.game.direct.gamer_login.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.AuthEventProxy
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.doPost

class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) : NeoPanel(context, mParentView), View.OnClickListener {

    private var btnLogin: TextView? = null

    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null

    /**
     * True only when both the password and the account text are non-empty. A field view that is
     * absent counts as empty, and an empty password returns false before the account is read.
     */
    private fun check(): Boolean {
        val pass = loginPass?.textString ?: ""
        if (pass.isEmpty()) return false
        val account = loginAccount?.textString ?: ""
        return account.isNotEmpty()
    }

    /**
     * A null model skips the type tag and is logged as a plain login, then is still passed on to
     * saving and to the callback.
     */
    private fun onLogInUser(response: AuthUser?) {
        response?.mLogInType = "Account"
        // A registration first sets the analytics user id, using an empty string when userid is
        // null, and then sends the sign-in event. Any other response sends only the login event.
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        AgentSp.saveLogInUser(response)
        Agent.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        // The panel is removed only after the user has been saved and the callback has run.
        removeAllFromParent();
    }


    private fun onLogin() {
        // Only an explicit false stops the login. With no hook set, invoke yields null, so the
        // login goes ahead just as it does for true.
        if (onPolicyAgree?.invoke() == false) {
            return
        }
        val user = loginAccount?.textString ?: ""
        val pass = loginPass?.textString ?: ""
        val request = doPost("/kkland", listOf("user" to user, "pass" to pass))
        // On failure the toast shows the exception's message, or the translated
        // network-interruption string when there is no message.
        request.forRequest<AuthUser>(mContext, ModelParse(AuthUser::class.java)) { response ->
            if (response.isSuccess) {
                onLogInUser(response.model)
            } else {
                ToastView.toastInfo(
                    mContext,
                    response.e?.message ?: Agent.getContext().getString(R.string.agent_str_network_intgerruption_and_check__hint).tr()
                )
            }
        }
    }

    private fun showContactSever() {
        Agent.userEvent().enterServiceCenter(mContext as Activity)
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    /**
     * Entering only makes the content view visible, with no animation.
     */
    override fun enterInAnim(mPreView: NeoPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_main_account_v2_login_view_holder
    }

    override fun initView() {
        btnLogin = mContentView?.findViewById<TextView>(R.id.btn_login)
        loginPass = mContentView?.findViewById<EditTextWithDelete>(R.id.ext_pass)
        loginAccount = mContentView?.findViewById<EditTextWithDelete>(R.id.ext_account)
        if (mContext is AuthEventProxy && mContext.isAuthLogin) {
            // Only the first saved entry is used for the prefill.
            val saveList = AgentSp.getAccountList()
            if (saveList.isNotEmpty()) {
                loginAccount?.setText(saveList[0].user ?: "")
            }
        }
        // Selected state only shows that the form is ready and does not block clicks, so onClick
        // runs check again before logging in.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        intArrayOf(R.id.contact_sever, R.id.ll_forget, R.id.ll_register, R.id.btn_login)
            .forEach {
                mContentView?.findViewById<View>(it)?.setOnClickListener(this)
            }
    }

    /**
     * Starts from the base class params, then centers the panel and makes it fill its parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    private var onPolicyAgree: (() -> Boolean)? = null

    /**
     * Set by the owner; if a hook is unset, its click does nothing.
     */
    private var forgetAction: (() -> Unit)? = null
    private var registerAction: (() -> Unit)? = null

    fun setOnPolicyAgree(f: () -> Boolean) { onPolicyAgree = f }
    fun setForgetAction(f: () -> Unit) { forgetAction = f }
    fun setRegisterAction(f: () -> Unit) { registerAction = f }
    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the contact click is debounced; DebouncingUtils.isValid rejects rapid repeat
            // clicks on the same view.
            R.id.contact_sever -> if (DebouncingUtils.isValid(v)) {
                showContactSever()
            }

            R.id.ll_forget -> {
                forgetAction?.invoke()
            }

            R.id.ll_register -> {
                registerAction?.invoke()
            }

            R.id.btn_login -> {
                if (check()) {
                    onLogin()
                }
            }
        }
    }

}
