/*
 * Shows a list of gift bags fetched from the server, with a banner carousel in a list header and a
 * fixed title header above the list. When the list request succeeds, it loads the items, then
 * requests banners and updates the floating window with the user's vip and yz values. Tapping a
 * row's get button opens a popup for that gift. Tapping a banner opens its URL in an external app
 * or in WebViewActivity. The isShowOutWeb flag, set before an external launch and cleared in
 * onResume, is the only state shared between those paths.
 */
package com.jalmevel.game.direct.handout.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import coil.ImageLoader
import coil.request.ImageRequest
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.album.utils.videolist.widget.Size
import com.jalmevel.game.direct.handout.sub_page.HandoutSubPage
import com.jalmevel.game.direct.handout.sub_page.bag.bean.HandoutEntity
import com.jalmevel.game.direct.handout.sub_page.bag.bean.GiftBannerBean
import com.jalmevel.game.direct.handout.sub_page.bag.bean.GiftBannerBeanLs
import com.jalmevel.game.direct.web.WebViewActivity
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.flyer.hand.WindowFlyerManager
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.sole.SimpleListFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.agent_assiter.webUrl
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.utils.visibleAlphaAnimation
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout
import com.jalmevel.game.utils.KKUtil
import com.jalmevel.game.utils.doPost

/**
 * As a HandoutSubPage it reports its icon, title, page id and opened state to the host, and
 * forwards visibility changes through onPageSupportVisible and onPageSupportInvisible.
 */
class HandoutFragment : SimpleListFragment<HandoutEntity.GiftBagPackage>(), HandoutSubPage,
    OnItemChildClickListener {
    /**
     * Starts true and changes only through onPageOpenedStatus; isPageOpened returns it.
     */
    private var onViewOpened = true
    /**
     * Null until addHeaderAndFooterInList runs, so every banner callback reaches the header
     * through safe calls.
     */
    private var mHeader: HandoutFragmentHeader? = null
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = HandoutFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        // The banner stays hidden until getGiftBanner receives a successful response whose list is
        // not empty.
        header.setBannerVisibility(View.GONE)
        mHeader = header
        header.adapter?.setItemClick {
            onHandlerItemClick(it)
        }
    }

    /**
     * A null holder binds nothing; every row gets the same icon, and only the name and info text
     * vary per item.
     */
    override fun convertItem(helper: RecyclerViewHolder?, item: HandoutEntity.GiftBagPackage) {
        helper?.let {
            it.setText(R.id.cs_gb_item_title, item.name)
                ?.setText(R.id.cs_gb_item_info, item.info)
                ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.agent_gift_icon)
        }
    }

    override fun getItemLayout(): Int = R.layout.agent_main_gift_bag_fragment_list_item
    override fun getListEmptyView(): Int = R.layout.agent_main_gift_bag_v2_july_list_empty_view
    override fun icon(): Int = R.drawable.agent_main_gift_floating_gift_bag
    override fun isPageOpened(): Boolean = onViewOpened

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags configure SimpleListFragment; with load-more off, the whole list comes from
        // the single /kkgiftcode response.
        mSuperBackPressedSupport = false
        alwaysRefresh = false
        enableLoadMore = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the base class's init and loaded flags when the fragment is destroyed.
        initView = false
        loaded = false
    }

    override fun onInitView(rootView: View, savedInstanceState: Bundle?) {
        super.onInitView(rootView, savedInstanceState)
        addFixedHeader(R.layout.agent_main_gift_bag_v2_fragment_fixed_header)
        rootView.findViewById<TextView>(R.id.mTitle)?.also {
            it.setText(title())
        }

        // The hard cast throws if the list has no DefaultItemAnimator; turning off change
        // animations stops updated rows from cross-fading.
        val itemAnimator = mRecyclerView?.itemAnimator as DefaultItemAnimator
        itemAnimator.supportsChangeAnimations = false
        val gifConfig = Agent.configurator.gameBackground
        val mGiftBagBroadHorn = rootView.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        val gamePackageDes = gifConfig?.gamePackageDes
        // The broadcast text appears only when the game background config exists and its
        // description is non-empty; otherwise the view is hidden.
        if (gifConfig != null && gamePackageDes != null && gamePackageDes.isNotEmpty()) {
            mGiftBagBroadHorn?.text = gifConfig.gamePackageDes
            mGiftBagBroadHorn.visibleAlphaAnimation()
        } else {
            mGiftBagBroadHorn.goneAlphaAnimation()
        }
        // Only the get button is registered, so onItemChildClick receives clicks for that view id
        // alone.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // Keeps the banner header visible while the empty view is shown.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.cs_gb_item_get) {
            // Repeated taps on the same button inside the debounce window are ignored, so one gift
            // popup opens per tap.
            if (DebouncingUtils.isValid(view)) {
                LogUtils.d("position $position", TAG)
                val data = mData[position]
                val giftId = data.id
                getGift(giftId)
                // A null gift id is reported to analytics as an empty string.
                AnalyticsEventUtil.getInstance().platformPackageEvent(giftId ?: "")
            }
        }
    }

    override fun onNetRequest() {
        getScope {
            "/kkgiftcode".doPost().forRequestFlow(parse = ModelParse<HandoutEntity>(HandoutEntity::class.java)) {
                // On success the list loads first, then the banner request starts; vip and yz fall
                // back to 0 when the user block is missing.
                if (it.isSuccess) {
                    loadListData(it.model?.gift ?: emptyList())
                    getGiftBanner()
                    WindowFlyerManager.getInstance().setFloat(
                        it.model?.user?.vip ?: 0,
                        it.model?.user?.yz ?: 0
                    )
                } else {
                    // Uses the exception's message when there is one, otherwise the generic
                    // no-network string.
                    mLoading?.setErrorText(it.e?.message ?: Agent.context.getString(R.string.agent_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun pageId(): Int = 1

    /**
     * Sets the no-gift-bag text on the empty layout and switches it to its empty state.
     */
    override fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.apply {
            setMEmptyText(Agent.context.getString(R.string.agent_str_not_gift_bag))
        }?.showEmpty()
    }

    override fun title(): Int = R.string.agent_gift_floating_gift_bag

    /**
     * A null id reaches the popup as an empty string.
     */
    private fun getGift(giftId: String?) {
        XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false)
            .asCustom(HandoutPop(_mActivity).setGiftId(giftId ?: "")).show()
    }

    /**
     * Runs after every successful list load.
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        getScope {
            "/kkgameBanner".doPost().forRequestFlow(parse = ModelParse<GiftBannerBeanLs>(GiftBannerBeanLs::class.java)) {
                // A failed request hides the banner and skips the rest of the callback.
                if (!it.isSuccess) {
                    mHeader?.setBannerVisibility(View.GONE)
                    return@forRequestFlow
                }
                val ls = it.model?.list
                // Only an empty list hides the banner; otherwise the items are appended to the
                // header adapter and the frame is resized to fit their images.
                if (ls != null && ls.isEmpty()) {
                    mHeader?.setBannerVisibility(View.GONE)
                } else {
                    mHeader?.setBannerVisibility(View.VISIBLE)
                    mHeader?.adapter?.addAll(it.model?.list)
                    mHeader?.frame?.also { frame ->
                        val images = it.model?.list
                        // Each banner contributes its images field as one URL for onReSize.
                        onReSize(frame, images?.map { it.images } ?: emptyList())
                    }
                }
            }
        }
    }

    private fun onHandlerItemClick(data: GiftBannerBean?) {
        // Only "web" and "webview" act; any other type, or a null banner, does nothing.
        val type = data?.type
        if (type == "web") {
            val url =
                data!!.url.httpGet(data.toMap().toList()).webUrl()
            LogUtils.dTag(TAG, url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // If no installed app can handle the URL, a retry hint is shown instead of starting an
            // activity.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                // onResume uses this flag to run KKUtil.updateLanguage once after returning from the
                // external app.
                isShowOutWeb = true
                requireContext().startActivity(intent)
            } else {
                ToastView.toastInfo(
                    Agent.context, Agent.context.getString(
                        R.string.agent_str_url_error_and_retry_hint
                    ).tr()
                )
            }
        } else if (type == "webview") {
            val url =
                data!!.url.httpGet(data.toMap().toList()).webUrl()
            LogUtils.dTag(TAG, url)
            // Opens the same parameterised URL inside the app, titled with the app name.
            WebViewActivity.entry(requireContext(), AppUtils.getAppName(), url = url)
        }
    }

    // Loads every banner image and scales the frame height to the largest width/height found.
    private fun onReSize(frame: View, ls: List<String>) {
        // Holds the running maximum width and height across all loaded images.
        var size = Size(0, 0)
        getScope {
            ls.forEach { url ->
                val url = if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                    Agent.configurator.urlWrapper(url)
                } else {
                    url
                }
                val imageLoader = ImageLoader(Agent.context)
                val request = ImageRequest.Builder(Agent.context)
                    .data(url)
                    .allowHardware(false)
                    .build()
                // execute suspends inside the coroutine, so images load one after another; a
                // failed load gives a null drawable and counts as 0 by 0.
                val result = imageLoader.execute(request)
                val image = result.drawable
                // Width and height are maximised separately, so they can come from different
                // images: 750x300 and 600x400 give 750x400.
                size = Size(
                    java.lang.Math.max(image?.intrinsicWidth ?: 0, size.width),
                    java.lang.Math.max(image?.intrinsicHeight ?: 0, size.height)
                )
            }
            SizeUtils.forceGetViewSize(frame) {
                val width = frame.width
                val params = frame.layoutParams
                // For a 1080 px wide frame and size 750x400, the height is 400*1080/750 = 576. The
                // max with 1 prevents division by zero when no image loaded; the height then
                // becomes 0.
                params.height = size.height * width / Math.max(size.width, 1)
                frame.layoutParams = params
            }
        }
    }

    private var isShowOutWeb = false

    override fun onResume() {
        super.onResume()
        // The flag is cleared after one language update, so later resumes skip it until another
        // external launch.
        if (isShowOutWeb) {
            KKUtil.updateLanguage(requireContext())
            isShowOutWeb = false
        }
    }

    companion object {
        private const val TAG = "HandoutFragment"
        /**
         * The arguments bundle is empty; the fragment reads no arguments.
         */
        fun newInstance(): HandoutFragment {
            val args = Bundle()
            val fragment = HandoutFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
