/*
 * Subclasses supply the providers and onNetRequest, and onInitView finds the views, builds the
 * adapter and wires up refresh and load-more. lazyInit and pull-to-refresh reset pageIndex to the
 * first page before requesting, while load-more advances it by one. The result of onNetRequest
 * goes to loadListData, which replaces or appends rows and ends the loading states through
 * onEndUp.
 */
package com.jalmevel.game.supers.agent.multielement;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalmevel.game.R;
import com.jalmevel.game.supers.agent.AgentFragment;
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder;
import com.jalmevel.game.supers.agent.multielement.adapter.MultiElementItemEntity;
import com.jalmevel.game.supers.agent.multielement.adapter.MultiElementAdapter;
import com.jalmevel.game.supers.agent.multielement.theory.BaseItemProvider;
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A refreshable list of several item types: each provider of listItemProviderList() builds the
 * rows of one type. Same layout and paging as SimpleListFragment; the adapter knows this
 * fragment (attachFragment) so the providers can reach it.
 */
public abstract class MultiElementListFragment<T extends MultiElementItemEntity, P extends BaseItemProvider<T, RecyclerViewHolder>>
        extends AgentFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected MultiElementAdapter<T, P> mAdapter;
    protected final List<T> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LoadingLayout mLoading;
    protected ViewGroup mContent;
    protected final int mPrimaryPageIndex = 1;
    /**
     * Load-more adds one to this, and refresh and lazyInit set it back to mPrimaryPageIndex (1).
     */
    protected int pageIndex = mPrimaryPageIndex;
    /** True until the first page has been shown. */
    protected boolean mFirstRequest = true;
    /**
     * Read only in onInitView, so set it before the view is created. Unlike the next two flags, it
     * has no setter that applies it later.
     */
    protected boolean addDividerItemDecoration = true;
    protected boolean alwaysRefresh = true;
    protected boolean enableLoadMore = true;

    /**
     * Called from the adapter's constructor, so once for each view that onInitView builds.
     */
    @NonNull
    public abstract List<P> listItemProviderList();

    /**
     * Reads pageIndex to pick the page. The spinner and load-more state clear only when
     * loadListData or onEndUp runs afterwards.
     */
    public abstract void onNetRequest();

    @Override
    public int getLayoutId() {
        return R.layout.agent_simple_list_fragment;
    }

    public void addHeaderAndFooterInList() {
    }

    /**
     * Runs last in the full onInitView, after the adapter and any headers are in place.
     */
    public void onInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        mContent = view.findViewById(R.id.mContent);
        mLoading = view.findViewById(R.id.mLoading);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setEnabled(alwaysRefresh);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        if (addDividerItemDecoration) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
        }
        // The empty body makes an anonymous subclass because the adapter is abstract. The method
        // reference stands in for MultiElementProviders.listItemProvider.
        mAdapter = new MultiElementAdapter<T, P>(this::listItemProviderList, mData) {
        };
        mAdapter.attachFragment(this);
        mAdapter.addLifecycleOwner(this);
        // Advances the page before asking for it: from page 1, the first trigger requests page 2.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            pageIndex++;
            onNetRequest();
        });
        mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
        mRecyclerView.setAdapter(mAdapter);
        addHeaderAndFooterInList();
        onInitView(savedInstanceState);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // lazyInit runs again after the view is rebuilt, since onDestroyView resets loaded, so the
        // list always restarts from the first page.
        pageIndex = mPrimaryPageIndex;
        onNetRequest();
    }

    @Override
    public void onRefresh() {
        pageIndex = mPrimaryPageIndex;
        onNetRequest();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** Ends the refresh and load-more states. */
    public void onEndUp() {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading.showContent();
        if (mAdapter.getLoadMoreModule().isLoading()) mAdapter.getLoadMoreModule().loadMoreComplete();
    }

    /** Page 1 replaces the list, later pages append; an empty page ends paging. */
    public void loadListData(@Nullable List<T> list) {
        boolean empty = list == null || list.isEmpty();
        // With pageIndex 1, a null list clears the rows and ends paging. With pageIndex 3 and ten
        // items, the items are appended and paging goes on.
        if (pageIndex <= mPrimaryPageIndex) {
            mAdapter.setList(list);
            // setList turns BRVAH's load-more back on; keep it off where the screen turned it off
            mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
        } else if (!empty) {
            mAdapter.addData(list);
        }
        mFirstRequest = false;
        onEndUp();
        if (empty) mAdapter.getLoadMoreModule().loadMoreEnd(true);
    }

    public void setAlwaysRefresh(boolean alwaysRefresh) {
        this.alwaysRefresh = alwaysRefresh;
        // Before onInitView there is no layout yet, so the stored flag is applied when the view is
        // built.
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(alwaysRefresh);
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
        if (mAdapter != null) mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
    }

    @Override
    public void onDestroyView() {
        // Undone before super, pairing with attachFragment in onInitView. A new view gets a new
        // adapter.
        if (mAdapter != null) mAdapter.detachFragment();
        super.onDestroyView();
    }
}
