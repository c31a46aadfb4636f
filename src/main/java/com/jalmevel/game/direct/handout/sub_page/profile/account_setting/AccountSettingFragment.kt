/*
 * Lets the user rename the account after first asking the server whether a password has been set.
 * The save button starts hidden, and "/kkeditPwdInfo" is posted when the view is built. Its reply
 * fills in the current nick. It then either shows the save button or shows AccountSettingPop once.
 * When that popup closes, its tips_pw flag decides between opening PasswordSettingFragment and
 * leaving this page. Saving posts the new name and password to "/kkeditAcc" and, on success,
 * renames the matching locally stored account before popping.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.profile.password_setting.PasswordSettingFragment
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.forRequestFlowString
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout
import com.jalmevel.game.utils.doPost
import org.json.JSONObject

class AccountSettingFragment : AgentFragment() {

    /**
     * Read from the "title" argument in onCreate and shown as the back button's text.
     */
    private var mTitle: String = ""
    private var accountSettingPop: AccountSettingPop? = null
    /**
     * Set once the server reports no password. From then on, every onSupportVisible fetches the
     * info again, for example when coming back from the password page.
     */
    private var isFirstRequestWp = false

    private var mLoading: LoadingLayout? = null
    private var mAccountPri: TextView? = null
    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null
    private var mKeep: TextView? = null

    companion object {
        /**
         * The title is stored under the "title" key. onCreate reads it back and turns a missing
         * value into an empty string.
         */
        fun newInstance(title: String): AccountSettingFragment {
            val args = Bundle()
            val fragment = AccountSettingFragment()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_main_account_setting_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = mTitle
            setOnClickListener { pop() }
        }
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById<TextView?>(R.id.keep)?.apply {
            setOnClickListener { onKeep() }
        }
        // Kept hidden until onEditPwdInfo confirms that a password exists.
        mKeep?.visibility = View.GONE
        requestWpInfo()
    }

    private fun onKeep() {
        // The name is checked before the password. Only the first empty field gets a toast, and
        // nothing is sent.
        val accountNew = mInputAccountNew?.textString ?: ""
        val settingPass = mSettingPassWord?.textString ?: ""
        if (accountNew.isEmpty()) {
            ToastView.toastInfo(_mActivity, Agent.getContext().getString(R.string.agent_account_setting_input_account_new).tr())
            return
        }
        if (settingPass.isEmpty()) {
            ToastView.toastInfo(_mActivity, Agent.getContext().getString(R.string.agent_account_setting_input_pass_word).tr())
            return
        }

        getScope {
            // Unlike requestWpInfo, this call passes _mActivity to forRequestFlowString.
            doPost("/kkeditAcc", listOf("pwd" to settingPass, "nick" to accountNew)).forRequestFlowString(_mActivity) {
                if (it.isSuccess()) {
                    // success
                    val accounts = AgentSp.getAccountList()
                    // Null ids on either side compare as empty strings. With no logged-in user,
                    // the first stored entry whose userid is null or empty gets renamed.
                    val loginUserId = Agent.userEvent().loginUserInfo()?.userid ?: ""
                    for (idx in 0 until accounts.count()) {
                        val curUserId = accounts[idx].userid ?: ""
                        if (curUserId == loginUserId) {
                            accounts[idx].user = accountNew
                            // Only the first matching entry is renamed.
                            break // break for
                        }
                    }
                    // The list is written back whether or not any entry matched.
                    AgentSp.setAccounts(accounts)

                    ToastView.toastInfo(_mActivity, Agent.getContext().getString(R.string.agent_account_setting_succeed).tr())
                    pop()

                } else {
                    // Uses the error's message if it has one, otherwise the no-network text.
                    ToastView.toastInfo(_mActivity, it.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network).tr())
                }
            }
        }
    }

    // 密码信息
    private fun requestWpInfo() {
        mLoading?.showLoading()
        getScope {
            doPost("/kkeditPwdInfo").forRequestFlowString {
                if (it.isSuccess()) {
                    // 密码信息 success 数据回来后再控制下一步行为
                    try {
                        // Parsing errors thrown by onEditPwdInfo are caught below and shown as a
                        // data error, so the content appears only after parsing succeeds.
                        onEditPwdInfo(it.json)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setMErrorText(Agent.getContext().getString(R.string.agent_data_exception).tr())
                        mLoading?.showError()
                    }
                } else {
                    mLoading?.setMErrorText(it.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network).tr())
                    mLoading?.showError()
                }
            }
        }
    }

    private fun onEditPwdInfo(json: String?) {
        // {
        //    "info": {
        //        "nick": "", // 用于修改资料的昵称
        //        "issetPwd": 0 // 是否设置过密码 0:未设置
        //    }
        // }

        val jsonObject = JSONObject(json)
        // getJSONObject throws when "info" is missing. optString gives an empty nick instead of
        // throwing.
        val infoJson = jsonObject.getJSONObject("info")
        val nick = infoJson.optString("nick")

        mAccountPri?.text = nick

        // Compared as a string, so a JSON number 0 and the text "0" both match. A missing key
        // gives "" and takes the else branch, which shows the save button.
        if (infoJson.optString("issetPwd") == "0") { // 进行一次密码设置提示
            isFirstRequestWp = true
            showPop()
        } else { // 其他状态均可进行修改
            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun showPop() {
        // At most one popup per fragment instance. If a later refetch still reports "0", this
        // returns without showing anything.
        if (accountSettingPop != null) {
            return
        }
        val popupView = AccountSettingPop(_mActivity)
        accountSettingPop = popupView
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                // The flag is read only after the popup has closed. The tips_pw button sets it and
                // leads to the password page. The exit button or any other dismissal leaves this
                // page.
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (accountSettingPop?.tips_pw == true) {
                        toPw()
                    } else {
                        pop()
                    }
                }
            }).asCustom(popupView).show()
    }

    private fun toPw() {
        start(PasswordSettingFragment.newInstance())
    }

    /**
     * Also runs when PasswordSettingFragment is popped and this page becomes visible again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isFirstRequestWp) requestWpInfo()
    }
}
