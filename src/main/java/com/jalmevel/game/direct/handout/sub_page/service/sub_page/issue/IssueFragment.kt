/*
 * Shows a paged list of issues loaded from a POST endpoint, with a search-history header above the
 * list and a live search panel laid over it. Each edit of the search field runs showPop. showPop
 * drops the previous IssueSearchPanel and then either hides the content overlay for an empty query
 * or builds a new panel inside the panel container. Picking a result records it in the header,
 * opens IssueDetailFragment and clears the query. As a NeoPanelHost the fragment removes the top
 * panel view when asked, and back presses close an open panel before normal handling.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.bean.IssueBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.bean.IssueBeanList
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.sole.SimpleListFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.visibleAlphaAnimation
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost
import com.jalmevel.game.utils.doPost

class IssueFragment : SimpleListFragment<IssueBean>(), View.OnClickListener, NeoPanelHost {
    companion object {
        private const val TAG = "IssueFragment"

        /**
         * The title goes into the arguments bundle under "mTitle" so that it survives fragment
         * recreation; onCreate reads it back from there.
         */
        fun newInstance(mTitle: String): IssueFragment {
            val bundle = Bundle()
            bundle.putString("mTitle", mTitle)
            val fragment = IssueFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mTitle: String = ""
    private var mPanelView: NeoPanelContainer? = null
    private var mHeader: IssueFragmentListHeaderView? = null

    /**
     * Holds the panel built for the current query, so that the next keystroke can remove it before
     * it builds a new one.
     */
    private var mIssueSearchHolder: IssueSearchPanel? = null
    private var mSearch: EditText? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun convertItem(holder: RecyclerViewHolder?, item: IssueBean) {
        holder?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDes, item.description)
    }

    override fun getItemLayout(): Int {
        return R.layout.agent_main_issue_fragment_list_item
    }

    /**
     * The lookups below run only after the background, header and content layouts have been added.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.agent_main_cs_bg_layout)
        addFixedHeader(R.layout.agent_main_issue_fragment_header)
        addFixedContent(R.layout.agent_main_issue_fragment_content)
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mPanelView = mContent?.findViewById(R.id.mContainer)
        view?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)
        mSearch = view?.findViewById(R.id.mSearchTv)
        // Every text change runs showPop, including the setText("") done after a search pick, so
        // clearing the field also tears down the panel.
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun removeFromParent() {
        super<NeoPanelHost>.removeFromParent()
        // Drop the topmost panel view shown in the panel container
        mPanelView?.lastViewHolderContentView?.run {
            mPanelView?.removeView(this)
        }
    }

    /**
     * On top of removing the panel, this restores swipe-to-refresh, which showPop turned off, and
     * hides the search overlay.
     */
    override fun removeAllFromParent() {
        super<NeoPanelHost>.removeAllFromParent()
        mPanelView?.lastViewHolderContentView?.run {
            mPanelView?.removeView(this)
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh()
        mContent?.goneAlphaAnimation()
    }

    /**
     * The history header is added as an adapter header, so it scrolls with the list; a tag tap
     * opens its detail only if the fragment's view passes the click debounce.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = IssueFragmentListHeaderView(_mActivity).apply {
            onItemClick = {
                if (DebouncingUtils.isValid(requireView()) && it != null) {
                    start(IssueDetailFragment.newInstance(it.question_id))
                }
            }
        }
        // The header was assigned just above, so the non-null assertion holds here.
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        val item = mAdapter?.getItem(position)
        // The debounce key includes the question id, so repeat taps on the same item within 2000
        // ms open it once, while taps on different items are not blocked; a null item yields the
        // key "IssueFragment-null" and an empty id.
        if (DebouncingUtils.isValid("IssueFragment-${item?.question_id}",2000)) {
            start(IssueDetailFragment.newInstance(item?.question_id ?: ""))
        }
    }

    /**
     * Requests the current page index; the callback passes the list to loadListData, which decides
     * how the page is shown.
     */
    override fun onNetRequest() {
        getScope {
            doPost("/kkservingQuList", listOf("page" to pageIndex)).forRequestFlow(
                null, ModelParse<IssueBeanList>(IssueBeanList::class.java)
            ) {
                if (it.isSuccess) {
                    // A null model passes a null list to loadListData.
                    loadListData(it.model?.list)
                } else {
                    // Still hands loadListData a null list so the list leaves its loading state
                    // before the error is shown.
                    loadListData(null)
                    // Falls back to the app's no-network string when the error has no message.
                    onFailed(it.e?.message ?: Agent.getContext()
                        .getString(R.string.agent_str_not_network))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Back closes an open panel first
        mPanelView?.lastViewHolderContentView?.let {
            it.mCurrentProxy?.removeFromParent()
            // Returning true consumes the back press, so the fragment itself is not popped while a
            // panel is open.
            return true
        }
        return super.onBackPressedSupport()
    }

    private fun showPop() {
        mIssueSearchHolder?.removeFromParent()
        // Null text is treated as an empty query.
        val s = (mSearch?.text ?: "").toString()

        // An empty query hides the search results
        if (s.isEmpty()) {
            mContent?.goneAlphaAnimation()
            return
        }
        mContent?.visibleAlphaAnimation()
        // Pull-to-refresh stays off while results are shown; removeAllFromParent turns it back on
        // according to isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        mIssueSearchHolder =
            IssueSearchPanel(_mActivity, mPanelView as ViewGroup).setSearchText(s)
                .setItemClickListener {
                    hideSoftInput()
                    // The pick is recorded in history even when the debounce below blocks
                    // navigation.
                    mHeader?.addTag(it)
                    if (DebouncingUtils.isValid("IssueFragment-${it?.question_id}",2000)) {
                        if (it != null) {
                            start(IssueDetailFragment.newInstance(it.question_id))
                        }
                    }
                    // Clearing the field triggers the watcher, which removes this panel and hides
                    // the overlay through the empty-query path.
                    mSearch?.setText("")
                    mContent?.goneAlphaAnimation()
                }
        mIssueSearchHolder?.addToParent(this)
    }
}
