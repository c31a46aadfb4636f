/*
 * Shows an online customer-service chat as a RecyclerView list with several item types, handing
 * loading, polling and read state to a DataRepository that reports back through
 * DataRepositoryCallback. In onInitView the fragment links the repository to itself. After that,
 * onNetRequest shows locally cached messages and starts polling, or fetches history when the cache
 * is empty or reading it throws. Repository callbacks then prepend older messages (chatFormer),
 * load a first batch (chatList) or append polled messages (chatListLooper), and the getters give
 * the repository the first, last and unread chat models. Two copies of one header view exchange
 * state as the list scrolls: one pinned above the list and one scrolling as the adapter's first
 * header.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatAddBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.multielement.MultiElementListFragment
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider

class OnLineMsgListFragment : MultiElementListFragment<OnLineMsgBean,
        BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>>(),
    DataRepositoryCallback {

    /**
     * Holds the loading and polling work, and gets workId, mUnfilledHeight and
     * mServiceWorkOrderChatInfo through the setters below.
     */
    private val mRepository = DataRepository()

    /**
     * The pinned copy, added to mContent in onInitView.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null
    /**
     * The scrolling copy, added as an adapter header in addHeaderAndFooterInList, so it counts in
     * headerLayoutCount.
     */
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        // Load-more stays off, so pull-to-refresh is the only path to getHistoryFromService(true).
        addDividerItemDecoration = false
        enableLoadMore = false
        alwaysRefresh = true
    }

    override fun onDestroy() {
        // The repository gets the current list before base teardown. The two lines after it then
        // drop references to the unfilled-height listener and the panel helper.
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.agent_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.agent_cs_line,
            R.color.agent_cs_line,
            R.color.agent_cs_line
        )
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity)
        // onFixed marks this instance as the pinned header.
        mHeaderFixTwo!!.onFixed()
        mContent?.addView(mHeaderFixTwo)
        mContent?.visibility = View.VISIBLE
        // The bottom padding is 0 and clipToPadding is off, so items scroll through the 16dp top
        // padding.
        mRecyclerView?.setPadding(
            SizeUtils.dp2px(16F), SizeUtils.dp2px(16F),
            SizeUtils.dp2px(16F), 0
        )
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        // mHelper is read here once, so it must be assigned before onInitView for the listener to
        // receive it.
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                swapHeaders()
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // childCount - 1 is the last attached child view, not an adapter position.
                    val c = recyclerView.childCount
                    if (c > 0) {
                        val lastVisibleItemPosition = c - 1
                        val lastChild: View = recyclerView.getChildAt(lastVisibleItemPosition)
                        val lastChildBottom = lastChild.bottom
                        val recyclerBottom: Int =
                            recyclerView.height - recyclerView.paddingBottom
                        // Space left empty below the last item
                        val sub = recyclerBottom - lastChildBottom
                        // Example: with a height of 1000, paddingBottom 0 and the last child's
                        // bottom at 820, 180 is reported. The value is negative when the last item
                        // reaches past the bottom.
                        mRepository.mUnfilledHeight?.setUnfilledHeight(sub)
                    }
                }
            }
        })
        // The fragment and callback are set before onUpData reads repository info.
        mRepository.withFragment(this@OnLineMsgListFragment)
        mRepository.setRepositoryCallback(this@OnLineMsgListFragment)
        onUpData()
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            mRepository.getCacheFromLocal {
                // With cached messages, they are shown first and polling starts. With none, the
                // full history is fetched with the false flag.
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFromService()
                } else {
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            // Any exception thrown synchronously by the cache read falls back to a history fetch.
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    // Swaps header state between the fixed and the scrolling header
    private fun swapHeaders() {
        // The cast throws unless the layout manager is a LinearLayoutManager, so this runs only
        // after the list is laid out that way.
        val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager
        val first = layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(first)
        val itemHeight = view?.height ?: 0
        // This estimates the scrolled distance by taking every item to be as tall as the first
        // visible one. Example: first 0, height 300, top -120 gives dis 120. With a content frame
        // of 100, max is 200, so the else branch runs.
        val dis = first * itemHeight - (view?.top ?: 0)
        val max = itemHeight - (mHeaderScrollTwo?.contentFraHeight() ?: 0)
        if (dis >= max) {
            // Past the threshold, the pinned header's upDataState is called with the scrolling
            // header. Otherwise the reverse happens.
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Refresh restarts from the primary page index and reloads history with the true flag.
        setPageIndex(mPrimaryPageIndex)
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity)
        mAdapter?.addHeaderView(mHeaderScrollTwo!!)
    }

    override fun chatFormer(ls: List<OnLineMsgBean>) {
        // If nothing is shown yet, the older batch is handled as a first load, including the
        // scroll to the bottom.
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            mAdapter?.addData(0, ls)
            // Position ls.size + headers is the item that was first before the insert. Example: 20
            // new items and 1 header gives 21. The 32dp scroll back then reveals the end of the
            // inserted batch.
            mRecyclerView?.scrollToPosition(
                ls.size + (mAdapter?.headerLayoutCount ?: 0)
            )
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32F))
        }
        onEndUp()
    }

    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: ${ls}")
        if (ls.isNotEmpty()) {
            loadListData(ls)
        } else {
            onEndUp()
        }
        // This runs even for an empty batch and does nothing when the list has no rows.
        scrollToBottom()
    }

    fun scrollToBottom() {
        val layoutManager = mRecyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Example: 10 messages plus 1 header gives position 10. With no data and no header, -1
            // is skipped.
            val position = (mData.size + (mAdapter?.headerLayoutCount ?: 0)) - 1
            if (position >= 0) {
                layoutManager.scrollToPosition(position)
            }
        }
    }

    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isNullOrEmpty()) {
            chatList(ls)
        } else {
            // This is checked before addData, so it reflects the position before new items arrive.
            // A null RecyclerView counts as not at the bottom.
            var atBottom = mRecyclerView?.canScrollVertically(1) == false
            mAdapter?.addData(ls)
            // The list auto-scrolls only when the user was already at the end, so a reader of
            // older messages is not moved.
            if (atBottom) {
                scrollToBottom()
            }
        }
    }

    fun onUpData() {
        // Headers still null at call time are skipped by the safe calls.
        if (mRepository.info != null) {
            mHeaderScrollTwo?.upData(mRepository.info)
            mHeaderFixTwo?.upData(mRepository.info)
        }
    }

    override fun listItemProviderList(): MutableList<BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>> {
        return arrayListOf(
            UserMsgProvider(),
            UserMsgImgProvider(),
            ServiceMsgProvider(),
            ServiceMoreMsgProvider(),
            ServiceMsgImgProvider(),
            UserMsgVideoProvider(),
            ServiceMsgVideoProvider(),
            ServiceMsgEmjProvider()
        )
    }

    override fun getFirstChat(): ChatListBean? {
        // Returns null when the list is empty. Otherwise it returns the model of the oldest shown
        // item, which may itself be null.
        if (mData.isNullOrEmpty()) {
            return null
        }
        return mData.first().mChatModel
    }

    override fun getLastChat(): ChatListBean? {
        if (mData.isNullOrEmpty()) {
            return null
        }
        return mData.last().mChatModel
    }

    override fun getChatListUnRead(): MutableList<ChatListBean> {
        var ls = mutableListOf<ChatListBean>()
        for (item in mData) {
            var chat = item.mChatModel
            // Only models that have isOnUserId and isUnRead both true are collected.
            if (chat != null && chat.isOnUserId && chat.isUnRead) {
                ls.add(chat)
            }
        }
        return ls
    }

    /**
     * Each map key is matched to chatId against every item. A match sets read to "1", stores the
     * map value as readContent and refreshes the row at uiPos.
     */
    override fun refreshReadList(map: MutableMap<String, String>) {
        for (item in map) {
            for (i in mData) {
                val m = i.mChatModel
                if (item.key == m?.chatId ?: "") {
                    m?.read = "1"
                    m?.readContent = item.value
                    mAdapter?.notifyItemChanged(m?.uiPos ?: 0)
                }
            }
        }
    }

    fun addChatModel(list: List<ChatAddBean>?) {
        // The repository turns the added beans into list items. The view always jumps to the
        // bottom afterwards.
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }

    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    /**
     * Set by the host, passed to the touch listener in onInitView and cleared in onDestroy.
     */
    var mHelper: PanelSwitchHelper? = null

    fun setWorkId(workId: String) {
        mRepository.workId = workId
    }

    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    fun getChatInfo(): OnLineBean? {
        return mRepository.info
    }

    companion object {
        private const val TAG = "OnLineMsgListFragment"

        /**
         * Arguments is set to an empty Bundle.
         */
        fun newInstance(): OnLineMsgListFragment {
            var fragment = OnLineMsgListFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
