/*
 * Builds the full-screen login panel, which switches between mobile and account sign-in tabs and
 * offers third-party sign-in icons. initView finds the views, attaches the child login panels and
 * click listeners, and runs showLayer so the ViewSwitcher matches the checked RadioButton. Each
 * provider path first requires the agreement checkbox, then hands the provider's ThirdLoginInfo to
 * onSuccessData, which posts it to "/kkthird"; on success, onLogInUser stores the user, reports
 * analytics, notifies Agent.userEvent() and removes all panels. mContext must implement
 * AuthEventProxy, and the TikTok and Twitter paths also cast it to Activity.
 */
package com.jalmevel.game.direct.gamer_login.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.AuthEventProxy
import com.jalmevel.game.direct.web.view_holder.KKV2WebViewViewPanel
import com.jalmevel.game.direct.web.view_holder.KKWebViewViewUserDealPanel
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.third_login.FaceBookSdkManager
import com.jalmevel.game.third_login.GoogleSdkManager
import com.jalmevel.game.third_login.LineSdkManager
import com.jalmevel.game.third_login.SevenPlayTwitterManager
import com.jalmevel.game.third_login.tiktok.TiktokManager
import com.jalmevel.game.utils.ChannelUtil
import com.jalmevel.game.utils.HttpImpl
import com.jalmevel.game.utils.HttpRequestFrame
import com.jalmevel.game.utils.doPost

class AuthViewPanel @JvmOverloads constructor(
    context: Context,
    mParentView: ViewGroup
) : NeoPanel(
    context,
    mParentView
), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mSignInResult: ActivityResultLauncher<String>? = null
    private var mLoginFl: FrameLayout? = null
    private var mLoading: HttpRequestFrame? = null
    private var mLoginTabs: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    /**
     * Index, among mLoginTabs' children, of the tab that showLayer last displayed; it is compared
     * with the newly checked index to pick a switcher step.
     */
    private var showIndex = 0;
    /**
     * Agreement checkbox; its state is read from and written back to the host AuthEventProxy, and
     * it gates every login path.
     */
    private var mCheckbox: CheckBox? = null

    override fun getLayoutId(): Int {
        return R.layout.agent_login
    }

    /**
     * Both dimensions are -1, which is ViewGroup.LayoutParams.MATCH_PARENT, so the panel fills its
     * parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = -1
        params.width = -1
        return params
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mLoginTabs = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        // The stored agreement is applied before the listener is attached, so restoring it does
        // not call setUserAgreed again.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).userAgreed()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setUserAgreed(isChecked)
        }
        initListener()

        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileAuthViewPanel(mContext, it)
            // Gate given to the mobile panel: while the box is not checked it shows the agreement
            // tip and returns false; otherwise it returns true.
            mMobileLogin?.setOnPolicyAgree {
                if (mCheckbox?.isChecked != true) {
                    ToastView.toastInfo(mContext, R.string.agent_tip.tr())
                    return@setOnPolicyAgree false
                }
                return@setOnPolicyAgree true
            }
            mMobileLogin?.addToParent(this)
        }
        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountLoginViewPanel(mContext, it).apply {
                addToParent(this@AuthViewPanel)
            }
            // Same agreement gate as the mobile panel, for the account panel.
            mAccount?.setOnPolicyAgree {
                if (mCheckbox?.isChecked != true) {
                    ToastView.toastInfo(mContext, R.string.agent_tip.tr())
                    return@setOnPolicyAgree false
                }
                return@setOnPolicyAgree true
            }
            mAccount?.setRegisterAction {
                onRegister()
            }
            mAccount?.setForgetAction {
                onForget()
            }
        }
        // Syncs the switcher with the tab checked in the layout. It runs before the change
        // listener is attached, so this first sync does not also clear the child panels.
        showLayer()
        mLoginTabs?.setOnCheckedChangeListener(this)
    }

    private fun initListener() {
        // False when gameBackground is null, which hides the tourist-only views below.
        val isTourist_2 = Agent.configurator.gameBackground?.isTourist_2 == true
        intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon,
            R.id.cs_page_back
        ).forEach {
            // Views missing from the layout are skipped. Hidden views still get the click
            // listener.
            mContentView?.findViewById<View>(it)?.apply {
                setOnClickListener(this@AuthViewPanel)
                // On the Google channel, the Facebook, Twitter and Line icons are hidden.
                if (
                    HttpImpl.getInstance().isGoogleChanel.and(googleChannelHiddenIds().contains(it))
                ) {
                    visibility = View.GONE
                }
                // tv_other_login stays visible only when the tourist flag is true.
                if ((isTourist_2.not()) && touristOnlyIds().contains(it)) {
                    visibility = View.GONE
                }
            }
        }
    }

    private fun googleChannelHiddenIds() = arrayListOf(R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon)

    private fun touristOnlyIds() = arrayListOf(R.id.tv_other_login)

    /**
     * Finds the first checked RadioButton and uses its raw child index, which counts
     * non-RadioButton children too; it stays 0 if none is checked. The index must line up with the
     * ViewSwitcher's child order.
     */
    private fun showLayer() {
        mLoginTabs?.apply {
            var childIndex = 0
            next@ for (index in 0 until childCount) {
                val childAt = getChildAt(index)
                if (childAt !is RadioButton) continue@next
                val checked = childAt.isChecked
                if (checked) {
                    childIndex = index
                    break@next
                }
            }
            // Adjacent moves animate through showNext or showPrevious. For example, showIndex 0 to
            // childIndex 1 calls showNext. A larger jump such as 0 to 2 sets displayedChild
            // directly, and no change does nothing.
            if (childIndex - showIndex == 1) {
                mViewSwitcher?.showNext()
            } else if (childIndex - showIndex == -1) {
                mViewSwitcher?.showPrevious()
            } else if (childIndex - showIndex != 0) {
                mViewSwitcher?.displayedChild = childIndex
            }
            showIndex = childIndex
        }
    }

    /**
     * Clears both child panels on every tab change, so input typed on one tab is not kept when
     * switching.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        // Most branches act only when DebouncingUtils.isValid(v) accepts the click, which drops
        // rapid repeat taps on the same view.
        when (viewId) {
            R.id.tv_other_login -> {
                if (DebouncingUtils.isValid(v)) showFastLoginDialog()
            }
            R.id.cs_page_back -> {
                if (DebouncingUtils.isValid(v))
                    removeFromParent()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v))
                    onPolicy()
            }
            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v))
                    onPolicy()
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v))
                    onServer()
            }
            // If a user is already logged in, no Google sign-in starts. Analytics are reported
            // from the stored login (sign-in for registered users, inLogin otherwise) and every
            // panel is removed. The debounce applies only to the logged-out path.
            R.id.google_icon -> {
                if (Agent.userEvent().isLogOut.not()) {
                    Agent.userEvent().loginUserInfo().let {
                        if (it?.isRegister == true) {
                            AnalyticsEventUtil.getInstance().userId(it.userid ?: "")
                            AnalyticsEventUtil.getInstance().gameSigIn()
                        } else {
                            AnalyticsEventUtil.getInstance().inLogin()
                        }
                    }

                    removeAllFromParent()
                    return
                }
                if (DebouncingUtils.isValid(v))
                    onSignByGoogle(v!!.id)
            }
            R.id.facebook_icon -> {
                if (DebouncingUtils.isValid(v))
                    onFacebookLogIn()
            }
            R.id.twitter_icon -> {
                if (DebouncingUtils.isValid(v))
                    onTwitterLogIn()
            }
            R.id.line_icon -> {
                if (DebouncingUtils.isValid(v))
                    onLineLogIn()
            }
            R.id.tiktok_icon -> {
                if (DebouncingUtils.isValid(v))
                    enterTiktok()
            }
        }
    }

    private fun enterTiktok() {
        // The login is blocked only when the checkbox exists and is unchecked. The other provider
        // methods below use the same test.
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                Agent.context, R.string.agent_tip.tr()
            )
            return
        }
        TiktokManager.getInstance()
            .logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(info: ThirdLoginInfo) {
                    onSuccessData(info)
                }
            })
    }

    private fun onLineLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                Agent.context, R.string.agent_tip.tr()
            )
            return
        }
        // The Line result goes through the same server exchange as every other provider.
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    private fun onTwitterLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                Agent.context, R.string.agent_tip.tr()
            )
            return
        }
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(info: ThirdLoginInfo) {
                    onSuccessData(info)
                }
            })
    }

    private fun onFacebookLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                Agent.context, R.string.agent_tip.tr()
            )
            return
        }
        FaceBookSdkManager.getInstance()
            .resultRegister(mContext) {
                onSuccessData(it)
            }
    }

    private fun onSignByGoogle(
        id: Int
    ) {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                Agent.context, R.string.agent_tip.tr()
            )
            return
        }
        // onClick passes the view id, but the Google request does not use it.
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Opens the policy page in a web panel stacked on this panel's content view; both btn_tip and
     * tv_policy lead here.
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(AgentApi.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Same pattern as onPolicy, but with the service URL and the KKV2 web panel.
     */
    private fun onServer() {
        KKV2WebViewViewPanel(mContext, mParentView)
            .setWebUrl(AgentApi.serviceUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Registration and password reset open as separate panels over this one, reached through the
     * account panel's actions.
     */
    private fun onRegister() {
        SignUpViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * Requires agreement before opening the quick-login panel.
     */
    private fun showFastLoginDialog() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                Agent.context, R.string.agent_tip.tr()
            )
            return
        }
        FastAuthViewPanel(mContext, mParentView).apply {
            // Choosing account login there checks the account tab, which fires onCheckedChanged to
            // switch views and clear both child panels.
            setOnAccountLogin {
                mLoginTabs?.check(R.id.btn_account_login_btn)
            }
        }.addToParent(mContentView)
    }

    private fun onSuccessData(
        info: ThirdLoginInfo
    ) {
        // Only one exchange runs at a time. While the loading frame reports a request in flight, a
        // new provider result is dropped with a wait message.
        if (mLoading?.isHttpsRequest() == true) {
            ToastView.toastInfo(
                Agent.context,
                Agent.context.getString(R.string.agent_on_request_waiting).tr()
            )
            return
        }
        mLoading?.showLoading()
        doPost(
            "/kkthird",
            mutableListOf<Pair<String, Any?>>().apply {
                val channel = ChannelUtil.getChannel(mContext)
                // A null channel is sent as an empty inv value.
                add("inv" to (channel ?: ""))
                add("openid_login_type" to info.mOpenID)
                add("login_type" to info.mType)
                add("nickname" to info.mNickName)
            },
        )
            .forRequest(
                null,
                ModelParse(AuthUser::class.java)
            ) { response ->
                mLoading?.showContent()
                if (response.isSuccess) {
                    onLogInUser(
                        response.model?.apply {
                            // The provider type is copied onto the returned user before it is
                            // saved; a null model skips this and passes null on.
                            mLogInType = info.mType
                        }
                    )
                } else {
                    // Shows the request's exception message, or a generic network message if there
                    // is none.
                    ToastView.toastInfo(
                        Agent.context,
                        (response.e?.message
                            ?: R.string.agent_str_network_connection_exception.tr())
                    )
                }
            }
    }

    /**
     * Also runs with a null user: it is still saved, and analytics take the inLogin branch because
     * only a non-null registered user counts as a sign-in.
     */
    private fun onLogInUser(response: AuthUser?) {
        AgentSp.saveLogInUser(response)
        if (response != null && response.isRegister) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        ToastView.toastInfo(mContext, R.string.agent_str_login_success_hint.tr())
        // Hides the login frame before the callback and removal.
        mLoginFl?.visibility = View.GONE
        // The host receives the user serialized to JSON by GsonUtils.
        Agent.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    /**
     * Nulling the launcher makes later calls a no-op, because of the safe call.
     */
    private fun onUnRegisterForSignInResult() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    /**
     * Both removal paths release the launcher after the base class has removed the panels.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    /**
     * Stops the loading frame's timer when the panel is removed.
     */
    override fun onRemove() {
        super.onRemove()
        mLoading?.endTimer()
    }
}
