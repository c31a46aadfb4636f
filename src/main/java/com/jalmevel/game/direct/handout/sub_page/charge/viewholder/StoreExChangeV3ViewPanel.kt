/*
 * Shows a paged list of exchange orders in a table inside a pull-to-refresh layout, fetched by
 * POST from "/kktranPayList". initView binds the views and sets up the table and refresh
 * behaviour. onFirstLoading, pull-to-refresh and load-more all set pageIndex and then call
 * onNetRequest. Its callback passes the rows to loadListData or handles the error. Page 1 replaces
 * the table rows and later pages append to them, while an empty page turns load-more off; the
 * fields pageIndex, isEmpty and isFirstLoading are shared across these calls.
 */
package com.jalmevel.game.direct.handout.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import androidx.core.content.ContextCompat
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.charge.bean.StoreExChangeBean
import com.jalmevel.game.direct.handout.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.jalmevel.game.direct.handout.sub_page.charge.bean.StoreExChangeOrderStatus
import com.jalmevel.game.direct.handout.sub_page.charge.bean.StoreExChangeTab
import com.jalmevel.game.direct.handout.sub_page.charge.view.OrderStatusDrawFormat
import com.jalmevel.game.extra.easy_refresh_layout.EasyRefreshLayout
import com.jalmevel.game.extra.easy_refresh_layout.LoadModel
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.SmartTableFrame
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.doPost

class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView), EasyRefreshLayout.EasyEvent {

    /**
     * Set to true when a response carries no rows and to false when a first page with rows
     * arrives; doRefresh passes it to the table before reloading.
     */
    private var isEmpty = false
    /**
     * Called after every successful response with the model's submitName, or "" when the model or
     * the name is null.
     */
    var mApplyOrderText: ((applyOrder: String) -> Unit)? = null

    private var mLoading: LoadingLayout? = null
    private var refreshLayout: EasyRefreshLayout? = null

    private var mTable: SmartTableFrame<StoreExChangeTab>? = null

    /**
     * Starts at pageIndexPri; isFirstPage compares against it to pick between replacing and
     * appending rows.
     */
    private var pageIndex = pageIndexPri

    /**
     * The page number advances before the request is sent and is stepped back if it fails.
     */
    private fun doLoadMore() {
        mLoading?.showLoading()
        pageIndex++
        onNetRequest()
    }

    private fun doRefresh() {
        // Resetting the page below makes the response take the first-page branch, so the table
        // rows are replaced rather than appended.
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    /**
     * Names every column through StoreExChangeTab.getColumnTitle by its id; only id 5 gets
     * OrderStatusDrawFormat, and a null column is left alone.
     */
    private fun handColumn(column: Column<StoreExChangeOrderStatus>?) {
        column?.setColumnName(StoreExChangeTab.getColumnTitle(column.id))
        if (column != null && 5 == column.id) {
            column.drawFormat = OrderStatusDrawFormat()
        }
    }

    private fun iniRefresh() {
        // COMMON_MODEL turns load-more on here; onEmpty later switches it to NONE once a page
        // comes back empty.
        refreshLayout?.setLoadMoreModel(LoadModel.COMMON_MODEL)
        refreshLayout?.addEasyEvent(this)
    }

    private fun iniTable() {
        // Every non-null column is cast unchecked to Column<StoreExChangeOrderStatus> so
        // handColumn can assign its drawFormat.
        mTable?.setColumnsHandler { column, s ->
            @Suppress("UNCHECKED_CAST")
            column?.let { handColumn(column as Column<StoreExChangeOrderStatus>) }
        }
        mTable?.setViewSizeChange { _, _ ->
        }
        mTable?.setTableInitExtra {
            it.config?.also {
                it.setFixedXSequence(true)
            }
            it.config?.also {

                // Horizontal grid lines are turned off for all cells below, so the only horizontal
                // lines are the ones this method draws for column 5.
                it.setTableGridFormat(object : BaseGridFormat() {
                    override fun drawContentGrid(
                        canvas: Canvas?,
                        col: Int,
                        row: Int,
                        rect: Rect?,
                        cellInfo: CellInfo<*>?,
                        paint: Paint?,
                    ) {
                        cellInfo?.also { mCellInfo ->
                            mCellInfo.column?.also { mColumn ->
                                if (mColumn.id == 5 && (rect?.top
                                        ?: 0) >= 0
                                ) run {
                                    // The line spans from x 0 to rect.right at rect.top, and only
                                    // cells with a top at or below 0 are drawn; e.g. rect top 120
                                    // and right 400 at dp2px(1f) = 3 gives mRect (0,120,400,123),
                                    // and only its top edge y=120 is stroked.
                                    mRect.set(
                                        0,
                                        rect?.top ?: 0,
                                        rect?.right ?: 0,
                                        (rect?.top ?: 0) + SizeUtils.dp2px(1f)
                                    )
                                    // Draw a 1dp line along the top edge of the status column cell
                                    paint?.color =
                                        ContextCompat.getColor(mContext, R.color.agent_cs_line)
                                    paint?.style = Paint.Style.FILL
                                    paint?.also {
                                        canvas?.drawLine(
                                            mRect.left * 1f,
                                            mRect.top * 1f,
                                            mRect.right * 1f,
                                            mRect.top * 1f,
                                            it
                                        )
                                    }

                                }
                            }
                        }
                    }

                    override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
                        return false
                    }

                })
            }

        }
    }

    /**
     * Reused by every drawContentGrid call instead of allocating a Rect per cell.
     */
    val mRect = Rect()

    private fun isFirstPage(): Boolean {
        return pageIndex == pageIndexPri
    }

    /**
     * Each bean becomes a row through StoreExChangeTab.create; addTableData is called with true on
     * later pages so the rows are appended to those already shown.
     */
    private fun loadListData(list: List<StoreExChangeBean>?) {
        mLoading?.showContent()
        // A null or empty list goes to onEmpty, which may replace the content view just shown with
        // the empty layout.
        if (list.isNullOrEmpty()) {
            onEmpty()
            isEmpty = true
            return
        }
        if (isFirstPage()) {
            val mList = ArrayList<StoreExChangeTab>()
            list.forEach { mList.add(StoreExChangeTab.create(it)) }
            mTable?.upTableData(mList)
            refreshLayout?.refreshComplete()
            isEmpty = false
            mTable?.setSelected(false)
        } else {
            val mList = ArrayList<StoreExChangeTab>()
            list.forEach { mList.add(StoreExChangeTab.create(it)) }
            mTable?.addTableData(mList, true)
            mTable?.setSelected(false)
            refreshLayout?.loadMoreComplete()
        }
    }

    /**
     * Both branches set load-more to NONE so no further pages are requested; only the first page
     * shows the empty layout with its localized text.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            mTable?.setSelected(true)
            mLoading?.setEmptyText(Agent.getContext().getString(R.string.agent_july_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.refreshComplete()
            refreshLayout?.setLoadMoreModel(LoadModel.NONE)
        } else {
            refreshLayout?.loadMoreComplete()
            refreshLayout?.setLoadMoreModel(LoadModel.NONE)
        }
    }

    /**
     * Cleared when onFirstLoading starts a request and set back by restFirstLoading at the top of
     * every response callback, success or failure.
     */
    private var isFirstLoading = true  //是 主要查询默认进入
    private fun onNetRequest() {
        // The only request parameter is the current page number.
        doPost(
            "/kktranPayList",
            listOf<Pair<String, Any>>("page" to pageIndex)
        ).forRequest(modelParse = ModelParse(StoreExChangeBeanWrapper::class.java)) { response ->
            restFirstLoading()
            if (response.isSuccess) {
                val model = response.model
                loadListData(model?.list)
                mApplyOrderText?.also { mApplyOrderText ->
                    mApplyOrderText(model?.submitName ?: "")
                }
            } else {
                // A failed first page swaps in the error layout; a failed later page only shows a
                // toast, keeps the rows already loaded and is asked for again by the next load-more.
                if (isFirstPage()) {
                    // The error text is the exception message if present, otherwise the localized
                    // no-network string.
                    mLoading?.also { mLoading ->
                        mLoading.mErrorText = response.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network).tr()
                    }
                    mLoading?.showError()
                    mTable?.setSelected(true)
                    refreshLayout?.refreshComplete()
                } else {
                    pageIndex--
                    mLoading?.showContent()
                    refreshLayout?.loadMoreComplete()
                    ToastView.toastInfo(
                        Agent.getContext(),
                        response.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network).tr()
                    )
                }
            }
        }
    }

    /**
     * A second call made before any response arrives is ignored, because isFirstLoading stays
     * false until the callback resets it.
     */
    fun onFirstLoading() {
        if (!isFirstLoading) {
            return
        }
        isFirstLoading = false
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    fun restFirstLoading() {
        isFirstLoading = true
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_main_store_exchange_v3_content_view_holder
    }

    /**
     * The other methods reach these views through nullable fields, so calls made before initView,
     * or with a missing id, quietly do nothing.
     */
    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)

        mLoading?.setLoading(R.layout.agent_main_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.agent_main_store_ex_change_v3_content_view_holder_empty)
        // The table starts selected and is deselected once a page with rows loads.
        mTable?.setSelected(true)
        iniTable()
        iniRefresh()
    }

    /**
     * Takes the parameters from super and stretches them to fill the parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.width = FrameLayout.LayoutParams.MATCH_PARENT
            it.height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Called by the refresh layout, which registers this panel as its EasyEvent in iniRefresh.
     */
    override fun onRefreshing() {//刷新
        doRefresh()
    }

    override fun onLoadMore() {//加载
        doLoadMore()
    }

    companion object {
        /**
         * Number of the first page sent to the server; refresh and first loading reset pageIndex
         * to it.
         */
        const val pageIndexPri = 1
    }
}
