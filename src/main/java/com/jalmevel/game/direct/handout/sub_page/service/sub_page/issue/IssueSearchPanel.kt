/*
 * Posts the keyword to /kkservingQuSearch and shows the matches in a list. The request callback
 * passes onResult the parsed list on success, or an empty list with the error message on failure.
 * onResult then sets the tip text, builds a new adapter and wires its row taps to mItemClick. The
 * adapter reads mItemClick only when a row is tapped, so setItemClickListener may be called before
 * or after setSearchText.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.jalmevel.game.supers.agent.adapter.RecyclerQuickAdapter
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.doPost

/**
 * Search results shown over the question list: asks the server for the questions matching the
 * text and hands a tapped one to the click listener.
 */
class IssueSearchPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView) {

    private var mItemClick: ((IssueSearchBean?) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.agent_main_issue_search_panel

    /**
     * Overrides the base params so the panel fills its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams = super.layoutParams().apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initView() {
        mContentView?.findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(mContext)
    }

    fun setSearchText(s: String): IssueSearchPanel {
        doPost("/kkservingQuSearch", listOf("keyword" to s)).forRequest(
            mParse = ModelParse<List<IssueSearchBean>>(object : TypeToken<List<IssueSearchBean>>() {}.type)
        ) {
            // A success with a null model counts as no matches and shows the empty-search text,
            // because an error is passed only on failure.
            val ls = if (it.isSuccess) it.model ?: emptyList() else emptyList()
            onResult(ls, if (it.isSuccess) null else it.e?.message)
        }
        return this
    }

    fun setItemClickListener(click: (IssueSearchBean?) -> Unit): IssueSearchPanel {
        mItemClick = click
        return this
    }

    private fun onResult(ls: List<IssueSearchBean>, error: String?) {
        val mTip = mContentView?.findViewById<TextView>(R.id.mTipTv)
        mTip?.visibility = if (ls.isEmpty()) View.VISIBLE else View.GONE
        // A failure without an exception message also falls back to the empty-search text.
        mTip?.text = error ?: Agent.getContext().getString(R.string.agent_issue_search_empty)
        // Each result gets a new adapter that replaces the previous one; rows reuse the question
        // list item layout with the description cleared.
        val adapter = object : RecyclerQuickAdapter<IssueSearchBean>(R.layout.agent_main_issue_fragment_list_item, ls.toMutableList()) {
            override fun convert(holder: RecyclerViewHolder, item: IssueSearchBean) {
                holder.setText(R.id.mTitle, item.title).setText(R.id.mDes, "")
            }
        }
        // getItem reads from this adapter, so a tap maps to the results of the same search.
        adapter.setOnItemClickListener { _, _, position -> mItemClick?.invoke(adapter.getItem(position)) }
        mContentView?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
    }
}
