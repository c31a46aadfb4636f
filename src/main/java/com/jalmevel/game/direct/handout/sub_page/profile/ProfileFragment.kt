/*
 * Shows the user's profile page: a header view above a list of rows, each row a function fetched
 * from "/kkuserMainList". onInitView builds the header and an adapter bound directly to mList.
 * Each time the page becomes visible, getUserProfile posts the request, and on success upData
 * refills mList and the header. onItemClick maps a tapped row's id to a sub-fragment, a cache
 * clear, a role popup or a web link. mProfileBean decides whether loading and error states are
 * shown, mRoleInfoShow blocks a second role popup, and isShowOutWeb carries a flag from webEvent
 * to onResume.
 */
package com.jalmevel.game.direct.handout.sub_page.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_info.GamerInfoDelegate
import com.jalmevel.game.direct.handout.sub_page.HandoutSubPage
import com.jalmevel.game.direct.handout.sub_page.profile.account_band.AccountBandSettingFragment
import com.jalmevel.game.direct.handout.sub_page.profile.account_setting.AccountSettingFragment
import com.jalmevel.game.direct.handout.sub_page.profile.password_setting.PasswordSettingFragment
import com.jalmevel.game.direct.handout.sub_page.profile.sys_msg.SysMsgFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.jalmevel.game.direct.web.WebViewActivity
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.agent_assiter.webUrl
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.buff.ACache
import com.jalmevel.game.supers.utils.listview_adapter.CommonListviewAdapter
import com.jalmevel.game.supers.utils.listview_adapter.ListviewViewHolder
import com.jalmevel.game.supers.views.statelayout.StateLayout
import com.jalmevel.game.utils.KKUtil
import com.jalmevel.game.utils.LogUtils
import com.jalmevel.game.utils.doPost

class ProfileFragment : AgentFragment(), HandoutSubPage,
    AdapterView.OnItemClickListener {
    companion object {
        private const val TAG = "ProfileFragment"

        /**
         * The arguments Bundle is left empty, so nothing is passed in at creation.
         */
        fun newInstance(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only through onPageOpenedStatus and read only by isPageOpened.
     */
    private var onViewOpened = false

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null

    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null

    private var mProfileHeaderView: ProfileHeaderView? = null

    override fun pageId() = 4

    override fun title() = R.string.agent_gift_floating_profile

    override fun icon() = R.drawable.agent_main_gift_floating_profile

    override fun getLayoutId() = R.layout.agent_main_profile_fragment

    /**
     * The profile is fetched again on every visibility change, so rows and the cache size stay
     * current after returning from sub-pages.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)

        mProfileHeaderView = ProfileHeaderView(_mActivity)
        mLoading?.setNoBackground(true)

        // The adapter holds mList itself, so upData only has to mutate mList and call
        // notifyDataSetChanged. No new adapter is needed.
        mListViewAdapter =
            object : CommonListviewAdapter<UserProfileFun>(
                requireActivity(),
                R.layout.agent_main_profile_fragment_item_list,
                mList
            ) {
                override fun convert(viewHolder: ListviewViewHolder?, item: UserProfileFun?, position: Int) {
                    viewHolder?.let {
                        it.setImageByUrl(
                            R.id.mAvatar,
                            item?.images
                        )
                            ?.setText(R.id.mTitle, item?.name)
                            ?.setText(R.id.mTitleEx, item?.description)
                            ?.setVisible(R.id.mLine, position >= 0 && position < (mList.size - 1))
                            ?.setVisible(R.id.mZone, position >= (mList.size - 1))
                            ?.setBgResource(
                                R.id.mPanelView,
                                when (position) {
                                    0 -> {
                                        R.drawable.agent_main_profile_fragment_item_bg_first
                                    }

                                    mList.size - 1 -> {
                                        R.drawable.agent_main_profile_fragment_item_bg_end
                                    }

                                    else -> {
                                        R.drawable.agent_main_profile_fragment_item_bg_mid
                                    }
                                }
                            )
                    }
                }
            }
        mListView?.adapter = mListViewAdapter
        mListView?.addHeaderView(mProfileHeaderView)
        // Tapping the header's message entry opens SysMsgFragment, debounced on the root view so
        // repeated taps don't push it twice.
        mProfileHeaderView?.mIntoSysMsg = {
            if (DebouncingUtils.isValid(requireView())) {
                // 消息列表
                start(SysMsgFragment.newInstance())
            }
        }
        mListView?.onItemClickListener = this
    }

    private var mProfileBean: UserProfileBean? = null

    private fun getUserProfile() {
        // The loading state shows only before any profile has arrived. Later refreshes keep the
        // current rows on screen while the request runs.
        if (mProfileBean == null) mLoading?.showLoading()
        getScope {
            "/kkuserMainList".doPost().forRequestFlow(
                parse = ModelParse(UserProfileBean::class.java)
            ) { func ->
                    if (func.isSuccess()) {
                        mLoading?.showContent()
                        upData(func.model)
                    } else {
                        // A failed refresh after a successful load is ignored and the old content
                        // stays. Only a failed first load shows the error, using the exception
                        // message or the no-network string.
                        if (mProfileBean == null) {
                            mLoading?.setErrorTextEx(
                                func.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network),
                            )
                            mLoading?.showError()
                        }
                    }
                }
        }
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Positions include the list header views
        val i = position - (mListView?.headerViewsCount ?: 0)
        // A negative index means a header was tapped. With one header, position 0 gives -1 and
        // returns, and position 1 maps to mList[0].
        if (i < 0) return
        val item = mList[i]
        // The row's id string picks the action. Any id not listed here falls through to webEvent,
        // which acts only on "webview" and "web" types.
        when (item.id) {
            "1" -> {
                // Uses the tapped view for debouncing, or the root view when the list passes none.
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(AccountSettingFragment.newInstance(item.name))
            }

            "2" -> {
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(PasswordSettingFragment.newInstance())
            }

            "3" -> {
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(AccountBandSettingFragment.newInstance())

            }

            "4" -> {
                if (DebouncingUtils.isValid(view ?: requireView()))
                    start(
                        MyHistoryFragment.newInstance(
                            Agent.getContext().getString(R.string.agent_m_on_line_issue)
                        )
                    )
            }

            "5" -> {
                // Clearing ACache and fetching again makes upData rewrite row "5"'s description
                // with the new, smaller cache size.
                ACache.get().clear()
                getUserProfile()
            }

            "8" -> {
                showRoleInfo(item)
            }

            else -> {
                webEvent(item)
            }
        }
    }

    private var mRoleInfoShow = false
    /**
     * Joins every role value into one string. An empty result means no role data, so a toast with
     * the configured error text is shown instead of the popup.
     */
    private fun showRoleInfo(item: UserProfileFun) {
        var roleStr = ""
        GamerInfoDelegate.getInstance().roleInfo().forEach { role -> roleStr += role.value }
        if (roleStr.isEmpty()) {
            ToastView.toastInfo(requireContext(), Agent.getConfigurator().gameBackground?.rolErrorContent)
            return
        }
        // The flag goes back to false only in the popup's onDismiss, so taps while the popup is
        // open are dropped.
        if (mRoleInfoShow) return
        mRoleInfoShow = true
        val roleInfoPop = RoleInfoPop(requireContext()).also { it.mTitle = item.name }
        XPopup.Builder(requireContext())
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    mRoleInfoShow = false
                }
            })
            .asCustom(roleInfoPop)
            .show()
    }

    private val mList = arrayListOf<UserProfileFun>()
    /**
     * Stores the response so later loads skip the loading state, updates the header, then replaces
     * the rows. A null response or null list leaves mList empty.
     */
    private fun upData(response: UserProfileBean?) {
        mProfileBean = response
        mProfileHeaderView?.upData(response)
        this.mList.clear()
        response?.list?.forEach {
            // The row with id "5" gets its description set to the current ACache cache size,
            // formatted by the platform Formatter (for example "1.50 MB"). This overwrites any
            // description sent by the server.
            if (it.id == "5") {
                it.description = Formatter.formatFileSize(Agent.getContext(), ACache.get().cacheSize())
            }
        }
        // Replaces the rows only after the loop above, so the rewritten description is in place
        // when the adapter redraws.
        this.mList.addAll(response?.list ?: ArrayList())
        mListViewAdapter?.notifyDataSetChanged()
    }

    private var isShowOutWeb = false
    private fun webEvent(mItem: UserProfileFun) {
        // Only an empty url returns here. A null url goes on, and the ?. chains below then yield
        // an empty url string.
        if (mItem.url?.length == 0) return
        when (mItem.type) {
            "webview" -> {
                // Builds a Fuel GET request from the row's url with the row's toMap entries as
                // parameters, and webUrl gives the string opened in the in-app WebViewActivity.
                val httpGet = mItem.url?.httpGet(mItem.toMap().toList())
                val url = httpGet?.webUrl() ?: ""
                LogUtils.d(TAG, "web $url")
                WebViewActivity.entry(
                    requireContext(),
                    AppUtils.getAppName(),
                    url = url
                )
            }

            "web" -> {
                val httpGet = mItem.url?.httpGet(mItem.toMap().toList())
                val url = httpGet?.webUrl() ?: ""
                LogUtils.d(TAG, "web $url")

                // The same url is sent to an external app through ACTION_VIEW. resolveActivity
                // checks that some app can handle it, otherwise a retry hint toast is shown.
                val uri: Uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    // Setting this flag makes onResume call KKUtil.updateLanguage once, after the user
                    // comes back from the external browser.
                    isShowOutWeb = true
                    requireContext().startActivity(intent)
                } else
                    ToastView.toastInfo(
                        Agent.getContext(),
                        Agent.getContext().getString(R.string.agent_str_url_error_and_retry_hint)
                    )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs only after a return from an external browser started by webEvent. The flag is
        // cleared so later resumes skip the language update.
        if (isShowOutWeb) {
            KKUtil.updateLanguage(requireContext())
            isShowOutWeb = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setInitView(false)
        setLoaded(false)
    }

    /**
     * Keeps the value passed in so isPageOpened can report it back.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    /**
     * requireView throws if this is called before the view exists or after it is destroyed.
     */
    override fun onRootView(): View {
        return requireView()
    }
}
