/*
 * Keeps a deduplicated history of picked search results for the issue list header. The constructor
 * loads the saved list into the flow-layout adapter and fills a HashSet with each bean's toString,
 * which is the identity used to reject repeats. addTag puts new beans at the front. The clear
 * button wipes the cache entry, adapter and set together, and a tag tap hands its bean to
 * onItemClick.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.buff.ACache
import com.jalmevel.game.supers.views.xview.XFlowLayout
import com.jalmevel.game.supers.views.xview.adapter.CommAdapter
import com.jalmevel.game.supers.views.xview.adapter.XQuickViewHolder

import ikidou.reflect.TypeBuilder

/**
 * List header showing search history as a flow of tags, stored as JSON in ACache per user and
 * written back when detached.
 */
class IssueFragmentListHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {
    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }

    /**
     * Mirrors the adapter contents by toString; the set and the adapter must be changed together,
     * or duplicates slip through or valid tags are rejected.
     */
    private val hashSet = HashSet<String>()
    private var mContent: View
    private var mRecyclerView: XFlowLayout
    private var mAdapter: CommAdapter<IssueSearchBean>
    /**
     * Assigned by the owning fragment; it gets the tapped bean, or null if the row had none.
     */
    var onItemClick: ((bean: IssueSearchBean?) -> Unit)? = null

    init {
        inflate(context, R.layout.agent_main_issue_fragment_list_header_view, this)
        mContent = findViewById(R.id.mContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)

        mAdapter = object : CommAdapter<IssueSearchBean>(
            context, R.layout.agent_main_issue_fragment_list_header_view_item
        ) {
            override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                holder?.setText(R.id.mTextView, item?.title)
                    ?.setOnClickListener {
                        onItemClick?.invoke(item)
                    }
            }
        }

        mRecyclerView.adapter = mAdapter
        // Any exception while reading history is printed and swallowed, so the header is still
        // built.
        try {
            getFromHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty history hides the whole header section.
        if (mAdapter.getData().size <= 0) {
            mContent.visibility = View.GONE
        }
        findViewById<View>(R.id.mClear).setOnClickListener(this)
    }

    private fun getFromHistory() {
        // Building List<IssueSearchBean> as the target type makes Gson create IssueSearchBean
        // elements rather than generic maps.
        val type = TypeBuilder.newInstance(List::class.java)
            .beginSubType(IssueSearchBean::class.java)
            .endSubType().build()
        val data = ACache.get().getAsString(saveTag())
        val tmpSearchBean = GsonUtils.fromJson(data, type) as List<IssueSearchBean>?
        mAdapter.replaceAll(tmpSearchBean)
        tmpSearchBean!!.forEach {
            hashSet.add(it.toString())
        }
    }

    private fun onSave() {
        ACache.get().put(saveTag(), GsonUtils.toJson(mAdapter.getData()))
    }

    // Search history is kept per user
    private fun saveTag(): String {
        // For example, user id 42 gives the key "IssueFragmentListHeader-42", so accounts do not
        // share history.
        return "IssueFragmentListHeader-${AgentSp.getUserid()}"
    }

    fun addTag(mBean: IssueSearchBean?) {
        mBean ?: return
        // HashSet.add returns false for a key already present, so a bean picked twice is listed
        // once.
        if (!hashSet.add(mBean.toString())) {
            return
        }
        // Newest picks go first; an empty adapter takes a plain add.
        if (mAdapter.getData().size > 0)
            mAdapter.addFirst(mBean)
        else mAdapter.add(mBean)
        mContent.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClear -> {
                // The cache entry is overwritten at once rather than waiting for detach.
                ACache.get().put(saveTag(), "")
                mAdapter.clear()
                hashSet.clear()
                mContent.visibility = View.GONE
            }
        }
    }

    /**
     * Saving on detach persists tags added during this view's lifetime.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onSave()
    }
}
