/*
 * Drives a recharge screen: it posts "/kkpayMain", keeps the resulting ChargeBean, and shows the
 * selected account type's money list in a six-column grid. Clicks select cells, change quantities
 * or open an amount input whose value is converted through "/kkpayRa". Submitting uploads proof
 * images from the footer panel and posts the selection to "/kkpayAddNew". mListHeader holds the
 * selected account type and its selected items, and grid, header and submit button all read it.
 * onInitView must build the header, fixed footer and overlay, and addHeaderAndFooterInList the
 * image panel, before any network result arrives.
 */
package com.jalmevel.game.direct.handout.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.charge.bean.ChargeBean
import com.jalmevel.game.direct.handout.sub_page.charge.bean.ChargeItem
import com.jalmevel.game.direct.handout.sub_page.charge.viewholder.ChargeFragmentHeader
import com.jalmevel.game.extra.view_poss.ChargeFragmentFooterViewPanel
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.sole.SimpleListFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.forRequestFlowString
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost
import com.jalmevel.game.utils.doPost

class ChargeFragment : SimpleListFragment<ChargeItem>(), NeoPanelHost,
    OnItemChildClickListener {
    /**
     * Submit button in the fixed footer; handOverBtnRefresh drives its selected state as the
     * "ready" look, while clicks go through a debounce only.
     */
    private var mHandOver: View? = null
    /**
     * Written only by onFills on a successful load; the header reads it lazily through the
     * supplier set in onInitView, and the description popup gets the same reference.
     */
    private var mChargeBean: ChargeBean? = null
    /**
     * Never reset to false, so the description popup opens at most once per fragment instance even
     * if onNetRequest runs again.
     */
    private var isShowDesPop: Boolean = false
    /**
     * Image panel inside the scrolling list footer, created in addHeaderAndFooterInList; its image
     * count gates the submit button.
     */
    var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    var mListHeader: ChargeFragmentHeader? = null

    companion object {
        private const val TAG: String = "ChargeFragment"
        /**
         * Number of grid columns used by getLayoutManager.
         */
        private const val spanCount = 6

        fun newInstance(): ChargeFragment {
            val args = Bundle()
            val fragment = ChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The button is marked ready only when a type is selected, that type has at least one selected
     * item, and the panel reports one or more images; for example, two items with zero images
     * gives false.
     */
    fun handOverBtnRefresh() {
        val imgSize = mFooterViewHolder?.getImgSize() ?: 0
        val selectedType = mListHeader?.accountTypeSelectedItem()
        mHandOver?.isSelected =
            selectedType != null && !selectedType.chargeItemSelectedList.isNullOrEmpty() && imgSize > 0
    }

    /**
     * The argument is ignored; the whole list is rebound so every cell recomputes its selection
     * through containItem.
     */
    fun notifyItem(mItem: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     *    充值账号类型列表初始化
     */
    private fun onFills(bean: ChargeBean?) {
        //反显 充值金额
        bean?.info?.accountTypeList?.forEach {
            // Types with a null or empty money list are skipped entirely, so their items also get
            // no parent link.
            if (it.moneyList.isNullOrEmpty()) {
                return@forEach
            }
            // Preselects the first non-custom money item of each type; if every item is custom,
            // nothing is preselected.
            for (item in it.moneyList!!) {
                if (item.isCus) {
                    continue
                }
                it.addItem(item)
                break
            }
            // Every money item, custom ones included, gets a back-reference to its account type.
            it.moneyList?.forEach { vit ->
                vit.parent = it
            }
        }
        // Stored only after the loop, so the header sees already prepared types when it reads the
        // bean.
        mChargeBean = bean

        mListHeader?.upData()
    }

    /**
     *    提交 push 数据
     */
    private fun onHandOver() {
        val selectedType = mListHeader?.accountTypeSelectedItem()
        // Stops only on an explicitly empty list; a null type or null list does not reach the
        // toast and continues to upload.
        if (selectedType?.chargeItemSelectedList?.isEmpty() == true) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.agent_game_leve).tr())
            return
        }
        // Shows the loading overlay added by addFixedContent; submitted hides it again in both
        // result branches.
        mContent?.visibility = View.VISIBLE
        // The panel uploads its images first and hands the resulting strings to submitted, so the
        // form post always follows the upload.
        mFooterViewHolder?.uploadImg {
            submitted(it)
        }
    }

    /**
     * 换算金额
     */
    fun onParse(body: String?, text: String, mItem: ChargeItem?) {
        // Expects a body shaped like {"info":{"usdMoney":...,"currencyUsd":...}}; a missing key or
        // wrong type throws, which upDataCus catches and treats like a failed request.
        val jsonObject = JsonParser().parse(body).asJsonObject
        val info = jsonObject.get("info").asJsonObject
        val usdMoney = info.get("usdMoney").asString
        val currencyUsd = info.get("currencyUsd").asString
        mItem?.mCusMoney = text
        mItem?.mCusMoneyRate = usdMoney
        mItem?.mCusMoneyUnit = currencyUsd

        // The custom item is added to the header only after a successful conversion, then totals,
        // grid and button are refreshed in that order.
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        //按钮状态刷新
        handOverBtnRefresh()
    }

    /**
     *    金额-自定义
     */
    private fun setCustom(item: ChargeItem?) {
        // Opens the amount input for a custom cell; on dismiss, non-empty text starts the
        // conversion request, while empty text leaves the item unchanged.
        val pop = NumberInputPop(_mActivity)
        pop.mSelectedItem = item
        XPopup.Builder(_mActivity).hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(requireView().width)
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (pop.text.length > 0) {
                        upDataCus(pop.text, item)
                    }
                }
            })
            .asCustom(pop)
            .show()
    }

    /**
     *    说明 pop
     */
    private fun showDesPop() {
        // Guard that keeps the popup to a single showing.
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true
        val pop = ChargeFragmentDesPop(_mActivity)
        pop.mChargeBean = mChargeBean
        XPopup.Builder(_mActivity).hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(pop)
            .show()

    }

    /**
     *    上传支付凭证成功
     */
    private fun submitted(imgLs: List<String>) {
        // Builds pay_id from the selected items as "payId:count" pairs, e.g. items 3 (count 2) and
        // 5 (count 1) give "3:2,5:1". If the type has a custom item, pay_id is only that item's
        // payId and the list is not sent; money is that item's amount, or null otherwise.
        val selectedType = mListHeader?.accountTypeSelectedItem()
        val list = selectedType?.chargeItemSelectedList
        val payList = ArrayList<String>()
        if (list != null) {
            for (item in list) {
                payList.add(item.payId() + ":" + item.goodsNumText())
            }
        }
        val payId = if (selectedType?.cusItem() == null) {
            payList.joinToString(",")
        } else {
            selectedType?.cusItem()?.payId() ?: ""
        }
        // The request runs inside the block given to getScope, and the result callback below
        // updates views.
        getScope {
            val data = "/kkpayAddNew".doPost(
                listOf(
                    "transfer_id" to selectedType?.transfer_id,
                    "pay_id" to payId,
                    "money" to selectedType?.cusItem()?.mCusMoney,
                    "pic" to imgLs.joinToString(","),
                )
            )
            data.forRequestFlowString(requireContext()) {
                if (it.isSuccess) {
                    // On success the overlay is hidden, the panel's images are cleared, the
                    // fragment is popped and a toast confirms; on failure only the overlay is
                    // hidden and the error or a network message is shown.
                    mContent?.visibility = View.GONE
                    mFooterViewHolder?.clear()
                    pop()
                    ToastView.toastInfo(
                        _mActivity,
                        _mActivity.getString(R.string.agent_send_success).tr()
                    )
                } else {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(
                        _mActivity,
                        it.e?.message ?: Agent.context.getString(R.string.agent_str_not_network).tr()
                    )
                }
            }
        }
    }

    /**
     * Converts a typed custom amount: posts the selected type's currency with the raw text. On
     * success onParse stores amount, rate and unit; on a parse exception or failed request, amount
     * and rate are blanked (unit kept) and the header, cell and button are refreshed.
     */
    fun upDataCus(text: String, mItem: ChargeItem?) {
        val selectedType = mListHeader?.accountTypeSelectedItem()

        getScope {
            val data = "/kkpayRa".doPost(
                listOf(
                    "currency" to selectedType?.currency,
                    "money" to text,
                )
            )
            data.forRequestString(_mActivity) {
                if (it.isSuccess) {
                    try {
                        onParse(it.json, text, mItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""

                        mListHeader?.upDataMoney(mItem)
                        // ui_pos is the adapter position saved by the click handlers; a null item
                        // maps to -1, so no cell is notified.
                        if ((mItem?.ui_pos ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        //按钮状态刷新
                        handOverBtnRefresh()
                    }
                } else {
                    ToastView.toastInfo(
                        _mActivity,
                        it.e?.message ?: Agent.context.getString(R.string.agent_str_not_network).tr()
                    )
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""

                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0) {
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                    }
                    //按钮状态刷新
                    handOverBtnRefresh()
                }
            }
        }
    }

    /**
     * Inflates the image panel as a list footer, so it scrolls with the grid; it uses requireView,
     * so it must run once the view exists.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()

        val inflater = LayoutInflater.from(_mActivity)
        val inflate = inflater.inflate(
            R.layout.agent_main_charge_fragment_footer,
            requireView() as ViewGroup, false
        )
        mAdapter?.addFooterView(inflate)
        val container = inflate.findViewById<NeoPanelContainer>(R.id.mChargeFootContainer)
        mFooterViewHolder = ChargeFragmentFooterViewPanel(_mActivity, container)
        // Whenever the panel fires its callback, the submit button state is recomputed.
        mFooterViewHolder?.setMCallback {
            handOverBtnRefresh()
        }
        mFooterViewHolder?.setAttachFragment(this)
        mFooterViewHolder?.let {
            container.addViewHolder(this, it)
        }
    }

    /**
     * Custom cells show the amount box and hide the quantity controls, others the reverse; the
     * highlighted state comes from the header's selection, not from the item.
     */
    override fun convertItem(helper: RecyclerViewHolder?, item: ChargeItem) {
        helper?.setText(R.id.textMoney, item.name)
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text, item.goodsNumText())
            ?.setText(R.id.mCusTv, "${item.money}")
            ?.setViewVisible(R.id.mCusLay, item.isCus)
            ?.setViewVisible(R.id.num_lay, !item.isCus)
            ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }

    override fun getItemLayout(): Int {
        return R.layout.agent_main_charge_fragment_list_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole money list comes from one request, so paging and forced refresh are turned
        // off.
        setMSuperBackPressedSupport(false)
        enableLoadMore = false
        alwaysRefresh = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        // The fixed header layout is added first; the ChargeFragmentHeader view is placed into
        // headerFixed below.
        addFixedHeader(R.layout.agent_main_charge_fragment_header)

        val vBack = view.findViewById<TextView>(R.id.mNavBack)
        vBack?.setText(R.string.agent_gift_floating_charge)
        vBack?.setOnClickListener { pop() }

        mAdapter?.run {
            headerViewAsFlow = false
            footerViewAsFlow = false

            // Registers the four clickable children that onItemChildClick dispatches on.
            addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
            setOnItemChildClickListener(this@ChargeFragment)
        }
        //数量修改 取消动画
        mRecyclerView?.itemAnimator?.changeDuration = 0

        mListHeader = ChargeFragmentHeader(_mActivity)
        // Supplying the bean through a lambda lets the header see data that onFills sets later.
        mListHeader?.setMEntityProvider {
            mChargeBean
        }
        headerFixed?.addView(mListHeader)
        mListHeader?.setMCallback {
            // On a type change the grid is reloaded with that type's money list; an index of -1
            // leaves the current list in place.
            val index = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (index >= 0) {
                val typeSelected = mChargeBean?.info?.accountTypeList?.get(index)
                val moneyList = typeSelected?.moneyList
                loadListData(moneyList)
            }
            //更新数据后 滚动回顶部
            if (!mAdapter?.data.isNullOrEmpty()) {
                mRecyclerView?.scrollToPosition(0)
            }

            //按钮状态刷新
            handOverBtnRefresh()

        }


        addFixedFoot(R.layout.agent_main_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        // Debounced, so rapid taps start at most one upload.
        mHandOver?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onHandOver()
            }
        }

        addFixedContent(R.layout.agent_main_charge_fragment_footer_submit_loading)
        // Overlay stays hidden until onHandOver shows it.
        mContent?.visibility = View.GONE

        addBagLayout(R.layout.agent_main_cs_bg_layout)
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>, view: View, position: Int
    ) {
        // Adapter positions count header views, e.g. one header and position 3 give index 2;
        // positions past the data (the footer) are ignored.
        val index = position - (mAdapter?.headerLayoutCount ?: 0)
        if (index >= (mAdapter?.data?.size ?: 0)) {
            return
        }
        val item = mAdapter?.getItem(index)
        // Saved so upDataCus can later notify exactly this cell.
        item?.ui_pos = position
        when (view.id) {
            R.id.num_text -> {
                if (!DebouncingUtils.isValid(view)) {
                    return
                }

                val pop = NumberInputPop(_mActivity)
                pop.mSelectedItem = item
                // Marks the popup as a quantity input; unlike setCustom, dismissal always applies
                // the text through setGoodsNum, even when empty.
                pop.mType = "GoodsNum"
                XPopup.Builder(_mActivity).hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(requireView().width)
                    .autoOpenSoftInput(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            item?.setGoodsNum(pop.text)
                            mListHeader?.addItem(item)
                            mListHeader?.upDataMoney(item)
                            notifyItem(item)
                        }
                    })
                    .asCustom(pop)
                    .show()

            }
            R.id.mCusLay -> {
                if (!DebouncingUtils.isValid(view)) {
                    return
                }
                setCustom(item)

            }

            // The decrement is applied as is, and the item is added to the header just as for an
            // increment; this method checks no lower bound.
            R.id.dis_num -> {
                if (item != null) {
                    item.goods_num = item.goods_num - 1
                }
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)

            }

            R.id.add_num -> {
                if (item != null) {
                    item.goods_num = item.goods_num + 1
                }
                mListHeader?.addItem(item)
                mListHeader?.upDataMoney(item)
                notifyItem(item)
            }
        }
    }

    /**
     * A custom cell with a zero amount opens the amount input instead of toggling; otherwise a tap
     * toggles selection, and deselecting resets goods_num to 0.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val index = position - (mAdapter?.headerLayoutCount ?: 0)
        if (index < (mAdapter?.data?.size ?: 0)) {
            val item = mAdapter?.getItem(index)
            item?.ui_pos = position
            if (item?.isCus == true && item.isCusMoneyZero()) {
                setCustom(item)
                return
            }

            if (mListHeader?.containItem(item) == true) {
                mListHeader?.removeItem(item)
                item?.goods_num = 0
            } else {
                mListHeader?.addItem(item)
            }
            mListHeader?.upDataMoney(item)
            notifyItem(item)
        }

        //按钮状态刷新
        handOverBtnRefresh()
    }

    /**
     * Loads the page: on success fills data, reveals header and submit footer and shows the
     * description popup once; on failure the loading view shows the error and both stay hidden, so
     * nothing can be submitted.
     */
    override fun onNetRequest() {
        getScope {
            val request = "/kkpayMain".doPost()
            val parse = ModelParse<ChargeBean>(ChargeBean::class.java)
            request.forRequestFlow(parse = parse) { result ->
                if (result.isSuccess) {
                    onFills(result.model)
                    mListHeader?.visibility = View.VISIBLE
                    footerFixed?.visibility = View.VISIBLE
                    showDesPop()

                } else {
                    mLoading?.setMErrorText(
                        result.e?.message ?: Agent.context.getString(R.string.agent_str_not_network)
                    )
                    mLoading?.showError()

                    mListHeader?.visibility = View.GONE
                    footerFixed?.visibility = View.GONE
                }
            }
        }
    }
}
