/*
 * Shows the accounts saved on the device as a one-tap sign-in panel, with the most recent first.
 * The user can pick an account or delete one through HistoryAccountPop, or move to the full login
 * panel. The account list mLs and the index selectedItemPosition are shared by the popup, the
 * deletion handling and the login path. A login tap first passes the first-launch agreement dialog
 * and then the agreement checkbox. It then posts the saved uid and token. On success it saves the
 * returned user, reports analytics, hands the JSON to the login callback and removes the panel. An
 * emptied list or a 400 reply switches to AuthViewPanel.
 */
package com.jalmevel.game.direct.gamer_login.user_account_switch

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.SimpleCallback
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.AuthAlertDialog
import com.jalmevel.game.direct.gamer_login.AuthEventProxy
import com.jalmevel.game.direct.gamer_login.view_panel.AuthViewPanel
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
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.HttpRequestFrame
import com.jalmevel.game.utils.doPost

/**
 * Acts as its own click listener, so the single onClick below handles every button registered in
 * initView.
 */
class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView), View.OnClickListener {

    /**
     * Index order here matches the name shown and the popup's list, and selectedItemPosition
     * indexes into it.
     */
    private val mLs = mutableListOf<AuthUser>()
    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    private var mCheckbox: CheckBox? = null
    private var mAdapter: ArrayAdapter<AuthUser>? = null
    /**
     * Non-null only while the account popup is open, which is what stops onShowPop from opening a
     * second one.
     */
    private var mHistoryAccountPop: HistoryAccountPop? = null
    /**
     * Stays 0 even when mLs is empty, which is why the login path range-checks it before reading
     * mLs.
     */
    private var selectedItemPosition = 0

    private var mLoading: HttpRequestFrame? = null

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // Both the cast and the listener require the hosting context to implement AuthEventProxy;
        // otherwise the cast throws ClassCastException.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).userAgreed()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setUserAgreed(isChecked)
        }
        val ids = intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.tv_username,
            R.id.cs_page_back,
            R.id.btn_tip
        )
        for (i in ids) {
            val view: View? = mContentView?.findViewById(i)
            view?.setOnClickListener(this)
        }
        // The newest account is selected at start; with no saved accounts the name view keeps its
        // layout text.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    /**
     * Runs mCallBack right away unless a protocol URL is configured and this is the first launch.
     * In that case it runs only after the user agrees and closes the dialog. Closing without
     * agreeing drops the action and keeps the first-launch flag, so the dialog comes back on the
     * next tap.
     */
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        val gameApiUrl = Agent.getConfigurator().getGameApiUrl()
        if (gameApiUrl != null && gameApiUrl.protocol?.isNotEmpty() == true) {
            if (Agent.getConfigurator().isFirstLaunched() == true) {
                val dialog = AuthAlertDialog(mContext)
                XPopup.Builder(mContext)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            if (dialog.isAgree) {
                                // The flag is cleared only on agreement, so a refusal never skips
                                // the dialog later.
                                Agent.getConfigurator().firstLaunched(false)
                                mCallBack?.invoke()
                            }
                        }
                    })
                    .asCustom(dialog)
                    .show()
                return
            }
        }
        mCallBack?.invoke()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_token_view_holder
    }

    private fun onDelete(position: Int) {
        mAdapter?.apply {
            remove(getItem(position))
        }
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    // Saved accounts, most recently logged in first.
    private fun onAccountList(): List<AuthUser> {
        // sortBy sorts the stored list in place, oldest first, and reversed gives a new list. For
        // example, times 5, 9, 7 sort to 5, 7, 9 and return as 9, 7, 5.
        return AgentSp.getAccountList().apply {
            // A list of zero or one account is already in order, so it is returned unsorted.
            if (size > 1) {
                sortBy {
                    it.lastLogInTime
                }
            }
        }.reversed()
    }

    private fun onPolicy() {
        // Opens the policy page in a web panel stacked over this one, titled with the app name.
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(AgentApi.policyUrl()).setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The policy and other-login buttons are debounced; the name view is not, because
            // onShowPop guards itself.
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(view)) {
                    onPolicy()
                }
            }
            R.id.tv_username -> {
                onShowPop()
            }
            // If the chosen account's userid equals the one already stored, the activity just
            // finishes with no request. A null userid compares as "", so it matches only a stored
            // empty id.
            R.id.btn_login -> showProtocol(mCallBack = {
                if (selectedItemPosition >= 0 && selectedItemPosition < mLs.size) {
                    val token = mLs[selectedItemPosition].token
                    val userid: String = mLs[selectedItemPosition].userid.orEmpty()
                    if (AgentSp.getUserid() != userid) {
                        onLogIn(token, userid)
                    } else {
                        (mContext as Activity).finish()
                    }
                }
            })
            R.id.rl_other_login -> {
                if (DebouncingUtils.isValid(view)) {
                    intoLogin()
                }
            }
            R.id.cs_page_back -> {
                (mContext as Activity).finish()
            }
        }
    }

    private fun onShowPop() {
        // A second tap while the popup is open does nothing.
        if (mHistoryAccountPop != null) return
        mHistoryAccountPop = HistoryAccountPop(mContext)
        mHistoryAccountPop?.selectedItemPosition = selectedItemPosition
        mHistoryAccountPop?.mLs?.addAll(mLs)
        val anchor: View? = mContentView?.findViewById(R.id.mUserListAnchor)
        // The popup is 160dp tall and as wide as the anchor, or 0 wide if the anchor is not found.
        val height = SizeUtils.dp2px(160f)
        XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView) {
                super.onDismiss(popupView)
                // The popup keeps its own copy of the selection, and this reads back whatever the
                // user tapped.
                val position = mHistoryAccountPop?.selectedItemPosition ?: selectedItemPosition
                if (position != selectedItemPosition) {
                    selectedItemPosition = position
                    username?.text = mLs[selectedItemPosition].user
                }
                // -1 means no entry was deleted in the pop. A deleted selected entry hands the
                // selection to index 0; a deletion above it keeps the same account selected.
                val deletePos = mHistoryAccountPop?.deletedItemPosition ?: -1
                if (deletePos != -1) {
                    // The deletion is saved at once: another panel may save accounts later.
                    mLs.remove(mLs[deletePos])
                    AgentSp.setAccounts(mLs)
                    if (deletePos == selectedItemPosition) {
                        selectedItemPosition = 0
                    } else if (deletePos < selectedItemPosition) {
                        // For example, with account 3 selected and account 1 deleted, the index
                        // becomes 2, which still points to the same account.
                        selectedItemPosition--
                    }
                    if (mLs.isEmpty()) {
                        intoLogin()
                    } else {
                        username?.text = mLs[selectedItemPosition].user
                    }
                }
                // Resetting the reference lets the next tap on the name build a fresh popup from
                // the updated mLs.
                mUserList?.isSelected = false
                mHistoryAccountPop = null
            }
        })
            .hasShadowBg(false)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .popupPosition(PopupPosition.Bottom)
            .isLightStatusBar(true)
            .popupWidth(anchor?.width ?: 0)
            .popupHeight(height)
            .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
            .atView(anchor)
            .watchView(anchor)
            .asCustom(mHistoryAccountPop).show()
    }

    /**
     * Fades out the previous panel and shows this one at once, with no entry animation of its own.
     */
    override fun enterInAnim(mPreView: NeoPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    private fun onLogIn(token: String, uid: String) {
        // The agreement checkbox must be ticked; if the layout has no checkbox, this check is
        // skipped.
        if (mCheckbox != null && mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                mContext, mContext.getString(R.string.agent_tip).tr()
            )
            return
        }
        // The saved credentials are sent as the uid and token fields of the POST to /kkidentifier.
        val params = listOf("uid" to uid, "token" to token)
        doPost("/kkidentifier", params).forRequest(mContext, ModelParse<AuthUser>(AuthUser::class.java)) { ex ->
            if (ex.isSuccess) {
                onLogInUser(ex.model)
            } else {
                ToastView.toastInfo(
                    Agent.getContext(),
                    ex.e?.message ?: Agent.getContext().getString(R.string.agent_str_network_connection_exception).tr()
                )
                // A missing error code counts as 0, so only a 400 reply sends the user to the full
                // login form. Any other failure just shows the toast and leaves this panel up for
                // a retry.
                if (ex.e?.code ?: 0 == 400) {
                    intoLogin()
                }
            }
        }
    }

    private fun onLogInUser(model: AuthUser?) {
        // The reply does not say how the account signs in: the saved account's type is kept.
        model?.mLogInType = mLs[selectedItemPosition].mLogInType
        AgentSp.saveLogInUser(model)
        // A reply flagged as a new registration records the user id and a sign-up event; any other
        // reply, null included, records a login event.
        if (model?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(model.userid.orEmpty())
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // The user is saved before the callback runs, and the panel is removed last, after the
        // host has been notified.
        Agent.userEvent().onLogInCallBack(GsonUtils.toJson(model))
        removeAllFromParent()
    }

    private fun intoLogin() {
        // The full login panel is stacked over this one rather than replacing it.
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

}
