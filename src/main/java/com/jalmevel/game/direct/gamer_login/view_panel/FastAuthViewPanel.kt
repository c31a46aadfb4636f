/*
 * A full-screen quick-login panel offering guest sign-in, Google sign-in, a switch to account
 * login, and links to the terms and policy pages. The agreement checkbox reads and writes its
 * state through the host context, which must implement AuthEventProxy. Both guest and Google
 * sign-in stop with a toast while the box is unchecked. Otherwise they post to the server and
 * parse the reply into an AuthUser, and onLogInUser then saves the user, logs analytics, notifies
 * the user-event callback and closes the panels.
 */
package com.jalmevel.game.direct.gamer_login.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.AuthEventProxy
import com.jalmevel.game.direct.web.WebViewActivity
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
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.third_login.GoogleSdkManager
import com.jalmevel.game.utils.ChannelUtil
import com.jalmevel.game.utils.doPost

/**
 * 快速登录界面
 */
class FastAuthViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView),
    View.OnClickListener {
    /**
     * If the layout lacks this view, the run blocks in both login paths are skipped and sign-in
     * goes ahead without the agreement check.
     */
    private var mCheckBox: CheckBox? = null
    private var touristHint: TextView? = null
    /**
     * Set by the caller through setOnAccountLogin; if it is never set, the account button still
     * closes this panel but does nothing else.
     */
    private var onAccountLogin: (() -> Unit)? = null

    fun setOnAccountLogin(f: () -> Unit) { onAccountLogin = f }

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        touristHint = mContentView?.findViewById(R.id.tv_tourist_hint)
        // The guest hint comes from the game background config and falls back to the built-in
        // string when either call in the chain yields null.
        touristHint?.text = Agent.getConfigurator().getGameBackground()?.getTouristContent()
            ?: Agent.getContext().getString(R.string.agent_str_create_visitor_account_hint)
        // The cast throws if the context does not implement AuthEventProxy; the box starts from
        // the host's stored value, and each toggle is written back so the choice lives in the host
        // rather than in this panel.
        mCheckBox?.isChecked = (mContext as AuthEventProxy).userAgreed()
        mCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setUserAgreed(isChecked)
        }
        // Each listed view uses this panel as its click listener; an id missing from the layout is
        // skipped by the safe call.
        val ids = intArrayOf(
            R.id.btn_dialog_s,
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_dialog,
            R.id.btn_tip,
            R.id.google_icon,
            R.id.play_page_back,
        )
        ids.forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

    }

    /**
     * The user is saved first. A non-null user with isRegister true records its id and a sign-in
     * event. A null user or any other value takes the inLogin branch. Then the toast and the JSON
     * callback run before every panel is removed.
     */
    private fun onLogInUser(authUser: AuthUser?) {
        AgentSp.saveLogInUser(authUser)
        if (authUser?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(authUser.userid.orEmpty())
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        ToastView.toastInfo(
            mContext,
            mContext.getString(R.string.agent_str_login_success_hint).tr()
        )
        Agent.userEvent().onLogInCallBack(GsonUtils.toJson(authUser))
        removeAllFromParent()
    }

    /**
     * The policy page is layered over this panel's content view and titled with the app name.
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(AgentApi.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            // -1 is MATCH_PARENT, so the panel fills its parent in both directions.
            width = -1
            height = -1
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_main_fast_login_dialog
    }

    /**
     * btn_tip and google_icon are debounced, so rapid repeat taps do not open a second policy
     * panel or start a second Google auth.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_page_back -> {
                removeFromParent()
            }

            R.id.btn_mobile_reg_policy -> {
                // Opens a web page with a localized title, a null third argument and a URL from
                // AgentApi.
                WebViewActivity.entry(
                    mContext,
                    Agent.getContext().getString(R.string.agent_str_privacy_policy), null,
                    AgentApi.registerProtocol()
                )
            }

            R.id.btn_mobile_reg_clause -> {
                WebViewActivity.entry(
                    mContext,
                    Agent.getContext().getString(R.string.agent_str_service_terms), null,
                    AgentApi.serviceUrl()
                )
            }

            R.id.btn_dialog_s -> {
                touristLogin()
            }

            R.id.btn_dialog -> {
                // The callback runs before this panel is removed, so the caller can show the
                // account panel first.
                onAccountLogin?.invoke()
                removeFromParent()
            }

            R.id.btn_tip -> {
                if (v != null && DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.google_icon -> {
                if (v != null && DebouncingUtils.isValid(v)) {
                    onSignByGoogle(v.getId())
                }
            }
        }
    }


    /**
     * 谷歌登录
     */
    private fun onSignByGoogle(viewId: Int) {
        // An unchecked box shows the agreement tip and returns before Google auth starts.
        mCheckBox?.run {
            if (!this.isChecked) {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.agent_tip).tr(),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }
        // The ThirdLoginInfo handed back by the SDK is posted to the server by onSuccessData.
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * 游客登录
     */
    private fun touristLogin() {
        mCheckBox?.run {
            if (!this.isChecked) {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.agent_tip).tr(),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }
        // A null channel is sent as an empty "inv" value.
        val inv = ChannelUtil.getChannel(mContext)
        "/kkvisitor"
            .doPost(listOf("inv" to inv.orEmpty()))
            .forRequest(mContext, ModelParse(AuthUser::class.java)) {
                if (it.isSuccess) {
                    // The model is tagged with login type "Account". A null model reaches
                    // onLogInUser as null and is logged through the non-register branch.
                    onLogInUser(it.model?.apply { mLogInType = "Account" })
                } else {
                    // Shows the exception message, or the localized network-error string when
                    // there is none.
                    ToastView.toastInfo(
                        Agent.getContext(), it.e?.message
                            ?: Agent.getContext()
                                .getString(R.string.agent_str_network_connection_exception)
                                .tr()
                    )
                }
            }
    }

    /**
     * 第三方登录请求
     */
    private fun onSuccessData(gamerLogin: ThirdLoginInfo) {
        val inv = ChannelUtil.getChannel(mContext)
        // The openid, type and nickname come straight from the third-party result, and the channel
        // is sent as "inv".
        val params = listOf(
            "inv" to inv.orEmpty(),
            "openid_login_type" to gamerLogin.mOpenID,
            "login_type" to gamerLogin.mType,
            "nickname" to gamerLogin.mNickName,
        )
        val postList = "/kkthird".doPost(params)
        postList.forRequest(
            mContext, ModelParse(AuthUser::class.java)
        ) {
            if (it.isSuccess) {
                // The model's login type is set to the third-party type, such as the one the
                // Google flow reports.
                onLogInUser(it.model?.apply {
                    this.mLogInType = gamerLogin.mType
                })
            } else {
                ToastView.toastInfo(
                    Agent.getContext(), it.e?.message
                        ?: Agent.getContext()
                            .getString(R.string.agent_str_network_connection_exception).tr()
                )
            }
        }
    }

    /**
     * The previous panel fades out while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: NeoPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}
