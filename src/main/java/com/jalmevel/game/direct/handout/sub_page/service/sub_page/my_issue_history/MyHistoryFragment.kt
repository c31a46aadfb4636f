/*
 * Lists the player's work orders in a paged list screen and routes taps to the chat or to the
 * new-order screen. The title given to newInstance travels through the arguments into mTitle,
 * which labels the back button and is handed on to every screen opened from here. Each page
 * request posts the current page index and hands the parsed rows, or null on failure, to
 * loadListData.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.OnLineFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.sole.SimpleListFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.utils.EventNotify
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.utils.doPost

/**
 * The player's work orders, paged from the server. A row opens its chat, the add button a new
 * work order; the list reloads when a chat posts "To_Refresh", a new order comes back, and (its
 * lazyInit) each time it is shown again, e.g. back from a new order's chat.
 */
class MyHistoryFragment : SimpleListFragment<OnLineBean>() {

    companion object {
        /**
         * The title goes into the arguments, not a field, so it comes back when the fragment is
         * recreated; onCreate reads it under the same key.
         */
        fun newInstance(mTitle: String) = MyHistoryFragment().apply {
            arguments = bundleOf("mTitle" to mTitle)
        }
    }

    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
        // The observer is tied to the fragment's lifecycle. The view check skips a reload while no
        // view exists, for example after onDestroyView.
        EventNotify.instance.with<String>("To_Refresh").observe(this) {
            if (view != null) onRefresh()
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        setLoaded(false)
    }

    override fun getItemLayout(): Int = R.layout.agent_main_my_history_fragment_item

    override fun convertItem(holder: RecyclerViewHolder?, item: OnLineBean) {
        // Any status other than "0" or "1", including null, shows as ended.
        val state = when {
            item.onWaiting() -> R.string.agent_work_order_waiting
            item.isHanding() -> R.string.agent_work_order_handing
            else -> R.string.agent_work_order_over
        }
        holder?.setText(R.id.mTitle, item.content)
            ?.setText(R.id.mTime, item.dateStr)
            ?.setText(R.id.mState, Agent.getContext().getString(state).tr())
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.agent_main_cs_bg_layout)
        addFixedHeader(R.layout.agent_main_my_history_fragment_header)
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.apply {
            text = mTitle
            setOnClickListener { pop() }
        }
        headerFixed?.findViewById<View>(R.id.mAdd)?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                start(MyIssueSendFragment.newInstance(mTitle).apply { onNotify = { onRefresh() } })
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = mAdapter?.getItem(position) ?: return
        // The debounce key holds the work id, so a second tap on the same row within 2000 ms is
        // ignored while a tap on another row still opens. A null work id makes the key end in
        // "null" and gives the chat an empty id.
        if (DebouncingUtils.isValid("MyHistoryFragment-${item.work_id}", 2000)) {
            start(OnLineFragment.newInstance(mTitle, item.work_id ?: ""))
        }
    }

    override fun onNetRequest() {
        getScope {
            // Posts the base list's current page index, so each call fetches one page.
            doPost("/kkservingWoOrList", listOf("page" to pageIndex))
                .forRequestFlow(mParse = ModelParse<MyHistoryBeanList>(MyHistoryBeanList::class.java)) {
                    if (it.isSuccess) {
                        loadListData(it.model?.list)
                    } else {
                        // The page is still handed over, as null, before the failure message. The
                        // message falls back to the no-network string when the error has none.
                        loadListData(null)
                        onFailed(it.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network))
                    }
                }
        }
    }
}

/** A page of work orders. */
data class MyHistoryBeanList(val list: List<OnLineBean>? = null)
