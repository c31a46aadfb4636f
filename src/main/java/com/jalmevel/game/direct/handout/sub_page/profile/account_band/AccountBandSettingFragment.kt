/*
 * Shows a screen of account-linking options and help questions, loaded from "/kkaccountList" when
 * the fragment first lazily initializes. Tapping an option picks a third-party sign-in SDK or a
 * mobile binding dialog by the option's id. Sign-in results are posted to "/kkaccountThird" as a
 * bind or unbind, and every success reloads the whole list. A StateLayout switches between
 * loading, content and error while the list request runs.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.profile.account_band.bean.AccountBandSettingData
import com.jalmevel.game.direct.handout.sub_page.profile.account_band.bean.AccountBandSettingList
import com.jalmevel.game.direct.handout.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.statelayout.StateLayout
import com.jalmevel.game.supers.views.xview.XGridLayout
import com.jalmevel.game.supers.views.xview.adapter.CommAdapter
import com.jalmevel.game.supers.views.xview.adapter.XQuickViewHolder
import com.jalmevel.game.third_login.FaceBookSdkManager
import com.jalmevel.game.third_login.GoogleSdkManager
import com.jalmevel.game.third_login.LineSdkManager
import com.jalmevel.game.third_login.SevenPlayTwitterManager
import com.jalmevel.game.utils.doPost
import com.blankj.utilcode.util.DebouncingUtils

class AccountBandSettingFragment : AgentFragment(), View.OnClickListener {
    private var mLoading: StateLayout? = null
    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null

    /**
     * Copy of the option rows from the last response; convert reads its size to hide the divider
     * on the last row, so fillData refills it before handing rows to the adapter.
     */
    val list = mutableListOf<AccountBandSettingList>()

    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    override fun getLayoutId() = R.layout.agent_main_account_band_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this@AccountBandSettingFragment)
        funList=view.findViewById(R.id.funList)
        questionList=view.findViewById(R.id.questionList)

        mLoading=view.findViewById(R.id.mLoading)
        funListAdapter= object : CommAdapter<AccountBandSettingList>(_mActivity, R.layout.agent_main_account_band_setting_fun_list) {
            // The icon is logIn when isLogin() is "1", otherwise noLogin, or an empty string when
            // that is null. The divider shows while position < list.size-1, so with 3 rows
            // positions 0 and 1 get it and 2 does not. DebouncingUtils drops rapid repeat taps on
            // the same row.
            override fun convert(holder: XQuickViewHolder?, data: AccountBandSettingList?, position: Int) {
                holder?.setText(R.id.mTxt,data?.name)
                    ?.setImgNet(R.id.mImg,if (data?.isLogin()=="1") data.logIn else data?.noLogin ?: "")
                    ?.setVisible(R.id.mLine,position<list.size-1)
                    ?.setOnClickListener {
                        if (DebouncingUtils.isValid(it)) {
                            onFunEvent(data)
                        }
                    }
            }
        }
        funList?.setAdapter(funListAdapter)
        questionListAdapter= object : CommAdapter<AccountBandSettingQuestion>(_mActivity, R.layout.agent_main_account_band_setting_question_list) {
            override fun convert(holder: XQuickViewHolder?, data: AccountBandSettingQuestion?, position: Int) {
                holder?.setText(R.id.mTitle,data?.title)
                    ?.setText(R.id.mDesTv,data?.description)
            }
        }
        questionList?.setAdapter(questionListAdapter)

    }

    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.mNavBack) {
            pop()
        }
    }

    /**
     * Holds the open mobile dialog; while it is non-null onMobile opens no second one, and the
     * dialog's isBindOver callback clears it.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null
    /**
     * Runs from lazyInit and after each successful bind or unbind. On failure the error text is
     * the exception message, or the no-network string when there is none, and it is set before
     * showError.
     */
    internal fun requestBandSetting() {
        mLoading?.showLoading()
        getScope {
            "/kkaccountList".doPost().forRequestFlow(
                parse = ModelParse<AccountBandSettingData>(AccountBandSettingData::class.java)
            ) {
                if (it.isSuccess()){
                    mLoading?.showContent()
                    fillData(it.model)
                }else{
                    mLoading?.let { s ->
                        s.setErrorTextEx(
                            it.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network)
                        )
                    }
                    mLoading?.showError()
                }
            }
        }
    }

    /**
     * A null response empties both lists. The max item count falls back to 10 only when a list is
     * null, so 4 options give 4 and a null option list gives 10.
     */
    private fun fillData(response: AccountBandSettingData?) {

        list.clear()
        list.addAll(response?.list ?: listOf())
        funListAdapter?.replaceAll(response?.list)
        val mSize=response?.list?.size ?: 10
        funList?.setMaxItem(mSize)

        questionListAdapter?.replaceAll(response?.questionList)
        val mSize1=response?.questionList?.size ?: 10
        questionList?.setMaxItem(mSize1)
    }

    /**
     * type is "bind" when isLogin() is "1", otherwise "unbind". login_type is the item name
     * lowercased, so "Google" becomes "google"; a null item throws at item!!. On success the list
     * is requested again, otherwise a toast shows the error or the no-network string.
     */
    private fun accountThird(item: AccountBandSettingList?, account: ThirdLoginInfo) {
        getScope {
            val pairs = listOf(
                "type" to (if (item?.isLogin() == "1") "bind" else "unbind"),
                "login_type" to item!!.name.lowercase(),
                "openid_login_type" to account.mOpenID,
                "nickname" to account.mNickName
            )
            "/kkaccountThird".doPost(pairs).forRequestString(_mActivity) {
                if (it.isSuccess()) {
                    requestBandSetting()
                } else {
                    ToastView.toastInfo(
                        _mActivity, it.e?.message ?: _mActivity.getString(R.string.agent_str_not_network).tr()
                    )
                }
            }
        }
    }

    /**
     * Ids map to providers: "1" Facebook, "2" Line, "3" Google, "4" the mobile dialog and "5"
     * Twitter. A null item or any other id does nothing.
     */
    internal fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id " + item?.id)
        Log.d(TAG, "onFunEvent: name " + item?.name)

        when (item?.id) {
            "1" -> onFaceBook { accountThird(item, it) }
            "2" -> onLine { accountThird(item, it) }
            "3" -> onGoogle { accountThird(item, it) }
            "4" -> onMobile {
                // 1.绑定成功 2.更新数据
                requestBandSetting()
            }
            "5" -> onTwitter { accountThird(item, it) }
        }
    }

    /**
     * This and the next two helpers pass the ThirdLoginInfo from the SDK callback straight to
     * result.
     */
    private fun onFaceBook(result: (ThirdLoginInfo) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result(it)
        }
    }

    private fun onLine(result: (ThirdLoginInfo) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onGoogle(result: (ThirdLoginInfo) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    /**
     * result runs only when the dialog reports success, but mAccountBand is reset either way, so
     * the dialog can be opened again after a failed bind.
     */
    private fun onMobile(result: () -> Unit) {
        if (mAccountBand != null) {
            return
        }
        mAccountBand = AccountBandWithMobileDialog.newInstance()
        mAccountBand?.isBindOver = { success ->
            if (success)
                result()
            mAccountBand = null
        }
        mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
    }

    /**
     * Only the success callback is implemented, so result runs only after a successful Twitter
     * sign-in.
     */
    private fun onTwitter(result: (ThirdLoginInfo) -> Unit) {
        SevenPlayTwitterManager.getInstance()
            .logIn(_mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(info: ThirdLoginInfo) {
                    result(info)
                }
            })
    }

    companion object {

        private const val TAG = "AccountBandSettingFragm"

        /**
         * Attaches an empty Bundle as the fragment's arguments.
         */
        fun newInstance(): AccountBandSettingFragment {
            val args = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
