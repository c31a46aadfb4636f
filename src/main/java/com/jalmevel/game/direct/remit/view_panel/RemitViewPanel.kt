/*
 * Shows a payment panel that lists pay channels for one order, lets the user pick one, and hands
 * the order to the shared RemitHelper to pay. initView resets RemitHelper, registers this panel as
 * its result listener, and fills the order summary from mParam. It then fetches channels into
 * mDataLs, which backs the list adapter. mCurrentPos is the selected row, read by both the
 * adapter's convert and toPay. Results come back through onResult and onShowDialog, and the
 * hosting Activity is finished once a result arrives.
 */
package com.jalmevel.game.direct.remit.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import com.blankj.utilcode.util.ScreenUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.remit.RemitHelper
import com.jalmevel.game.direct.web.WebViewActivity
import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.models.paying.PayingModel
import com.jalmevel.game.supers.remit.OnRemitResultListener
import com.jalmevel.game.supers.remit.RemitModel
import com.jalmevel.game.supers.utils.StyledSpannableString
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.utils.visibleAlphaAnimation
import com.jalmevel.game.supers.utils.listview_adapter.CommonListviewAdapter
import com.jalmevel.game.supers.utils.listview_adapter.ListviewViewHolder
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.supers.views.possess.NeoPanel

class RemitViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView),
    View.OnClickListener,
    AdapterView.OnItemClickListener,
    OnRemitResultListener {
    /**
     * Backing list handed to the adapter by reference, so it is cleared and refilled in place on
     * each fetch rather than replaced.
     */
    private val mDataLs: MutableList<RemitModel> = ArrayList<RemitModel>()
    /**
     * Starts at 0 so the first channel is preselected; toPay range-checks it because the list may
     * still be empty.
     */
    private var mCurrentPos = 0
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null

    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<RemitModel>? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var mParam: PayingModel? = null
    private var tabMode: TextView? = null
    private var mLoading: LoadingLayout? = null
    override fun initView() {
        // Clears any state left in the singleton by an earlier panel before this panel registers
        // as the listener.
        RemitHelper.getInstance().onDestroy()
        RemitHelper.getInstance().setPlayResultListener(this)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
        mContentView?.setOnClickListener { v -> removeFromParent() }
        val model =
            Agent.getConfigurator().gameBackground
        tabMode?.setText(model?.companyInformation ?: "")
        // The same money string is passed to first() so that exactly that substring is bolded;
        // e.g. info "Gems", no ext and money 9.99 give "Gems", a tab, the currency, then "9.99" in
        // bold.
        val strPayMoney = mParam?.money.toString()
        mPayOrder?.let {
            it.setText(
                StyledSpannableString(
                    mContext, mParam?.info.toString() + '\t' +
                            (mParam?.ext ?: RemitHelper.currency) + strPayMoney
                )
                    .first(strPayMoney).bold()
            )
        }
        mListView = mContentView?.findViewById(R.id.mListView)
        mListViewAdapter = object : CommonListviewAdapter<RemitModel>(
            mContext,
            R.layout.agent_paying_view_holder_list_item,
            mDataLs
        ) {
            override fun convert(holder: ListviewViewHolder?, item: RemitModel, position: Int) {
                if (item is RemitModel.PayChannelListItem) {
                    // The "gopay" channel uses a bundled icon; every other channel loads its image
                    // from the payImg URL.
                    if ("gopay" == item.payImg) {
                        holder?.setImageResource(R.id.img7, R.drawable.agent_main_google_icon)
                    } else {
                        holder?.setImageByNorUrl(R.id.img7, item.payImg)
                    }
                    holder?.setText(R.id.title, item.payName)
                        ?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                }
            }
        }
        mListView?.setAdapter(mListViewAdapter)
        mListView?.setOnItemClickListener(this)
        val click = intArrayOf(R.id.iv_close, R.id.pay_btn, R.id.july_pay_tip,R.id.mContactSever)
        // The loop bound matches the four ids in click.
        for (i in 0..3) {
            mContentView?.findViewById<View>(click[i])?.setOnClickListener(this)
        }
        // Retry reruns the whole fetch, including the immediate-pay check.
        mLoading?.setRetryListener {
            getPayListChanel()
        }
        getPayListChanel()
    }

    private fun getPayListChanel() {
        mLoading?.showLoading()
        // In immediate-pay mode the channel list is skipped: the panel is hidden and payment
        // starts at once; enterInAnim also leaves it hidden in this mode.
        if (RemitHelper.getInstance().isImmediacyToPay()) {
            mContentView?.visibility = View.GONE
            RemitHelper.getInstance().toPay(mContext, mParam)
            return
        }
        RemitHelper.getInstance().getPayListChanel(mParam, {
            mDataLs.clear()
            // A null list becomes empty rows with content shown; only a non-null empty list
            // switches to the empty state below.
            mDataLs.addAll(it.list ?: emptyList())
            mListViewAdapter?.notifyDataSetChanged()
            mLoading?.showContent()
            if (it.list?.isEmpty() == true) {
                mLoading?.showEmpty()
            }
        }, { _, msg ->
            run {
                // The failure message from the callback is shown in the loading layout's error
                // state.
                mLoading?.mErrorText = msg
                mLoading?.showError()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> removeFromParent()
            R.id.pay_btn -> toPay()
            R.id.july_pay_tip -> WebViewActivity.entry(
                mContext,
                Agent.getContext().getString(R.string.agent_str_service_terms),
                null,
                AgentApi.serviceUrl()
            )
            // Casts mContext to Activity, so the panel must be built with an Activity context;
            // onVanish relies on the same cast.
            R.id.mContactSever -> Agent.userEvent().enterServiceCenter(mContext as Activity)

        }
    }


    private fun toPay() {
        if (mCurrentPos >= 0 && mCurrentPos < mDataLs.size) {
            val item = mDataLs.get(mCurrentPos)
            // Writes the chosen channel into the shared mParam, which toPay then passes to
            // RemitHelper.
            mParam?.payType = item.payTypeName
            RemitHelper.getInstance().toPay(mContext, mParam)
        } else {
            ToastView.toastInfo(mContext, mContext.getString(R.string.agent_str_choose_pay).tr())
        }
    }


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // No range check is done here; toPay does it before using the index.
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_paying_view_holder
    }

    /**
     * Shows the message, notifies the global pay listener of success or failure, then finishes the
     * Activity in either case.
     */
    override fun onResult(suc: Boolean, msg: String?) {
        ToastView.toastInfo(mContext, msg)
        if (suc) {
            Agent.onPaying().iPayListener?.success()
        } else {
            Agent.onPaying().iPayListener?.error()
        }
        onVanish()
    }

    fun setParam(mParam: PayingModel) {
        this.mParam = mParam
    }

    override fun onShowDialog(show: Boolean) {
        // RemitHelper drives this callback; it fades the mPayDialog overlay in or out.
        if (show) createDialogV2() else dismissDialogV2()
    }

    private fun dismissDialogV2() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun createDialogV2() {
        mPayDialog?.visibleAlphaAnimation()
    }

    override fun enterInAnim(preView: NeoPanelView?) {
        // Fades out the previous panel and shows this one, except in immediate-pay mode, where the
        // content stays hidden.
        if (!RemitHelper.getInstance().isImmediacyToPay()) {
            preView?.goneAlphaAnimation()
            mContentView?.visibility = View.VISIBLE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().let {
            it.gravity = Gravity.CENTER
            // Height is 80% of the screen, e.g. 2400 px gives 1920.
            it.height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it
        }
    }

    override fun onVanish() {
        (mContext as Activity).finish()
    }

    override fun removeAllFromParent() {
        // Both removal paths run the same teardown, so RemitHelper is reset however the panel is
        // closed.
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        RemitHelper.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        RemitHelper.getInstance().onDestroy()
    }

}
