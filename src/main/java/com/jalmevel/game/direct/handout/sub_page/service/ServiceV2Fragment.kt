/*
 * Shows a service list page whose header carries banners and whose rows open sub-pages, copy
 * contact text or offer a jump to another app. onNetRequest posts to an endpoint that depends on
 * login state, fills the list, then passes the same response to the header through onHeader. The
 * header reports banner clicks back to handleBanner and image URL lists to onResize, which sizes
 * the header view from the loaded images. The header only exists after addHeaderAndFooterInList
 * has run; until then, onHeader does nothing.
 */
package com.jalmevel.game.direct.handout.sub_page.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import coil.ImageLoader
import coil.request.ImageRequest
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.album.utils.videolist.widget.Size
import com.jalmevel.game.direct.handout.sub_page.HandoutSubPage
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.IssueFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.jalmevel.game.direct.web.WebViewActivity
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.sole.SimpleListFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.agent_assiter.webUrl
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.utils.JumpToThirdApp
import com.jalmevel.game.utils.doPost
import com.jalmevel.game.utils.onGameEncrypt
import kotlin.math.max

class ServiceV2Fragment :
    SimpleListFragment<GiftFloatServiceItem>(), HandoutSubPage {

    /**
     * Set in addHeaderAndFooterInList and read by onHeader; while it is null, header updates are
     * skipped.
     */
    private var mHeader: ServiceFragmentHeader? = null

    /**
     * A null item or a type other than "web" or "webview" does nothing. Both branches build the
     * URL the same way: item.url with the item's fields, passed through onGameEncrypt, then
     * webUrl().
     */
    private fun handleBanner(item: ServiceBannerModel?) {
        when (item?.type) {
            "web" -> {
                val url = item.url.httpGet(item.url.onGameEncrypt(item.toMap().toList())).webUrl()
                LogUtils.dTag(TAG, url)
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // If no installed activity can handle the URI, a toast is shown instead, so
                // startActivity cannot fail for lack of a handler.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(Agent.context, Agent.context.getString(R.string.agent_str_url_error_and_retry_hint).tr())
                }
            }

            "webview" -> {
                val url = item.url.httpGet(item.url.onGameEncrypt(item.toMap().toList())).webUrl()
                LogUtils.dTag(TAG, url)
                WebViewActivity.entry(
                    requireContext(),
                    leftTitle = AppUtils.getAppName(),
                    url = url
                )
            }
        }
    }

    /**
     * Runs after each successful request, so both header callbacks are set again each time.
     */
    internal fun onHeader(response: GiftFloatServiceList?) {
        mHeader?.onUpData(response) {
            handleBanner(it)
        }
        mHeader?.setOnResize { view, ls -> onResize(view, ls) }
    }

    /**
     * Loads every image one after another inside getScope and keeps the largest width and the
     * largest height on their own, which may come from different images. For example, 300x100 and
     * 200x150 give 300x150, and a view 600 wide then gets height 150*600/300 = 300.
     */
    private fun onResize(view: View, mls: List<String>) {
        /**
         * 遍历urls,按图片最大宽高更新View高度
         */
        var mSize = Size(0, 0)
        getScope {
            mls.forEach {
                // Only http and https URLs are used as they are; any other string is first passed
                // through Agent.configurator.urlWrapper.
                val url = if (URLUtil.isHttpUrl(it) || URLUtil.isHttpsUrl(it)) {
                    it
                } else {
                    Agent.configurator.urlWrapper(it)
                }

                ImageLoader(Agent.context)
                    .execute(
                        ImageRequest.Builder(Agent.context)
                            .data(url)
                            .allowHardware(false)
                            .build()
                    ).apply {
                        // A failed load has no drawable and counts as 0, so it never lowers the
                        // running maximum.
                        mSize = Size(
                            max(drawable?.intrinsicWidth ?: 0, mSize.width),
                            max(drawable?.intrinsicHeight ?: 0, mSize.height)
                        )
                    }
            }

            // Waits until the view has been measured, because view.width is 0 before layout.
            SizeUtils.forceGetViewSize(view) {
                val w = view.width
                val lp = view.layoutParams
                // max(width, 1) avoids dividing by zero when no image loaded; the height then
                // becomes 0. Integer division truncates.
                lp.height = mSize.height * w / max(mSize.width, 1)
                view.layoutParams = lp
            }
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is both stored and added to the adapter, so data that onHeader passes in
        // shows up in the list.
        val header = ServiceFragmentHeader(_mActivity)
        mHeader = header
        mAdapter?.addHeaderView(header)
    }

    override fun getItemLayout(): Int = R.layout.agent_main_service_fragment_list_item

    /**
     * A null holder leaves the row unbound; a false isOnMessage hides the mReadIcon view.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: GiftFloatServiceItem) {
        holder?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon, item.isOnMessage)
    }

    @Suppress("PrivatePropertyName")
    private val TAG = "ServiceV2Fragment"

    override fun onNetRequest() {
        // A logged-out user gets "/serviceMainListNew"; anyone else gets "/kkservingMainList".
        val api = if (Agent.userEvent().isLogOut()) "/serviceMainListNew" else "/kkservingMainList"
        getScope {
            api.doPost().forRequestFlow(mParse = ModelParse<GiftFloatServiceList>(GiftFloatServiceList::class.java)) {
                if (it.isSuccess) {
                    // The list is loaded before the header, and both use the same model; a null
                    // model passes null to each.
                    loadListData(it.model?.list)
                    onHeader(it.model)
                } else {
                    // Uses the exception message when there is one, otherwise the no-network
                    // string.
                    mLoading?.setErrorText(it.e?.message ?: Agent.context.getString(R.string.agent_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The fixed header's mTitle shows the same string resource as title().
        addFixedHeader(R.layout.agent_main_service_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
    }

    @Suppress("DEPRECATION")
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")

        val item = mAdapter?.getItem(position)
        // Emptying message and redrawing the row updates that item's display before the click is
        // handled.
        if (item?.isOnMessage == true) {
            item.message = ""
            mAdapter?.notifyItemChanged(position)
        }
        when (item?.id) {
            "1" -> {    //我的发卡历史
                // DebouncingUtils keys on the item id, so a second tap on the same row within 2000
                // ms opens nothing. The return still skips the copy fallback at the end.
                if (DebouncingUtils.isValid("ServiceV2Fragment-${item.id}", 2000))
                    start(MyHistoryFragment.newInstance(item.name))
                return
            }
            "2" -> {    //发起发卡请求
                if (DebouncingUtils.isValid("ServiceV2Fragment-${item.id}", 2000))
                    start(IssueFragment.newInstance(item.name))
                return
            }
            "3" -> {    //Line信息： 1.复制，2.XPopup询问：是否跳转Line
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                // The text is copied before the popup appears, whatever the user then chooses.
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            // The jump happens only after the popup is dismissed with pop.onIntent
                            // true. Any exception from the jump is printed, not thrown.
                            if (pop.onIntent)
                                try {
                                    JumpToThirdApp.onJumpToLineAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                        }
                    })
                    .asCustom(pop).show()
                return
            }
            "4" -> {    //1.复制
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(Agent.context, Agent.context.getString(R.string.agent_july_copy).tr())
                return
            }
            "5" -> {    //微信信息： 1.复制，2.XPopup询问：是否跳转微信
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            // Same flow as id "3", but the dismiss step calls onJumpToWechatAdd.
                            if (pop.onIntent)
                                try {
                                    JumpToThirdApp.onJumpToWechatAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                        }
                    })
                    .asCustom(pop).show()
                return
            }
        }
        // Every other id, and a null item, ends here; a null item copies an empty string.
        ClipboardUtils.copyText(item?.description ?: "")
        ToastView.toastInfo(Agent.context, Agent.context.getString(R.string.agent_july_copy).tr())
    }

    companion object {
        /**
         * Arguments are an empty Bundle; the fragment reads no arguments.
         */
        fun newInstance(): ServiceV2Fragment {
            val args = Bundle()
            val fragment = ServiceV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    @DrawableRes
    override fun icon(): Int = R.drawable.agent_main_gift_floating_service

    @StringRes
    override fun title(): Int = R.string.agent_gift_floating_service

    /**
     * Starts as true and changes only through onPageOpenedStatus.
     */
    private var onViewOpened = true
    override fun isPageOpened(): Boolean = onViewOpened

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    /**
     * Fixed id 2 for this page under HandoutSubPage.
     */
    override fun pageId(): Int = 2

    override fun onRootView(): View = requireView()

    /**
     * Turns off load-more, always-refresh and the base back-press handling, so the list is fetched
     * in one request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
        setMSuperBackPressedSupport(false)
    }

    /**
     * Clears the init and loaded flags after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        setInitView(false)
        setLoaded(false)
    }

    /**
     * Forwards the fragment's visible state to the page-level hook; onSupportInvisible below does
     * the same for hidden.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

}
