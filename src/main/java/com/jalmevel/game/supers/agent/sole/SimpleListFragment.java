/*
 * Subclasses supply the row layout, the row binding and the request, and this class owns the page
 * number and every view state around it. onInitView finds the containers, builds the adapter over
 * mData and wires pull to refresh and load-more. lazyInit, onRefresh and the load-more listener
 * each set pageIndex and then call onNetRequest, which must answer with loadListData or onFailed.
 * Those two end the refresh spinner, hide the loading overlay and settle the load-more state,
 * reading pageIndex to tell a first page from a later one.
 */
package com.jalmevel.game.supers.agent.sole;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalmevel.game.R;
import com.jalmevel.game.supers.agent.AgentFragment;
import com.jalmevel.game.supers.agent.adapter.RecyclerQuickAdapter;
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder;
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A refreshable, paged list screen: a fixed header, the list (pull to refresh when alwaysRefresh,
 * load-more when enableLoadMore), a fixed footer, an overlay (mContent) and a background layer.
 * The first page is requested the first time the screen is visible; onNetRequest answers with
 * loadListData (page 1 replaces, later pages append, an empty first page shows the empty view)
 * or onFailed.
 */
public abstract class SimpleListFragment<T> extends AgentFragment
        implements OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until onInitView, which is why setEnableLoadMore checks it before use.
     */
    protected RecyclerQuickAdapter<T> mAdapter;
    protected final List<T> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LoadingLayout mLoading;
    protected View listEmptyView;
    protected ViewGroup headerFixed;
    protected ViewGroup footerFixed;
    protected ViewGroup mContent;
    protected ViewGroup background;
    /**
     * One-based page counter shared by the request and the answer: reset to 1 on the first load
     * and on refresh, raised before each load-more request, and lowered again when that request
     * fails.
     */
    protected int pageIndex = 1;
    /**
     * Both flags are read once in onInitView; their setters also apply a change to views that
     * already exist.
     */
    protected boolean alwaysRefresh = true;
    protected boolean enableLoadMore = true;

    public abstract void convertItem(@Nullable RecyclerViewHolder holder, T item);

    public abstract int getItemLayout();

    public abstract void onNetRequest();

    @Override
    public int getLayoutId() {
        return R.layout.agent_simple_list_fragment;
    }

    public int getListEmptyView() {
        return getListEmptyLayout();
    }

    public int getListEmptyLayout() {
        return R.layout.agent_july_list_empty_view;
    }

    @NonNull
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(_mActivity);
    }

    @Nullable
    public RecyclerView.ItemDecoration addItemDecoration() {
        return null;
    }

    public void addHeaderAndFooterInList() {
    }

    /** Fills the empty view before it shows; the default empty view shows its empty state. */
    public void preEmptyView() {
        // Null before onInitView, and a custom empty layout may lack mStateLayout; either way
        // nothing is shown.
        LoadingLayout state = listEmptyView == null ? null : listEmptyView.findViewById(R.id.mStateLayout);
        if (state != null) state.showEmpty();
    }

    /** Fills the empty view with a failure before it shows. */
    public void preFailedView(@Nullable String msg) {
        LoadingLayout state = listEmptyView == null ? null : listEmptyView.findViewById(R.id.mStateLayout);
        if (state != null) {
            state.setErrorText(msg);
            state.showError();
        }
    }

    public void onInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        headerFixed = view.findViewById(R.id.mHeaderFixed);
        footerFixed = view.findViewById(R.id.mFooterFixed);
        mContent = view.findViewById(R.id.mContent);
        background = view.findViewById(R.id.mBackground);
        mLoading = view.findViewById(R.id.mLoading);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // With alwaysRefresh false the pull gesture is off, though onRefresh can still be called
        // directly.
        mSwipeRefreshLayout.setEnabled(alwaysRefresh);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration decoration = addItemDecoration();
        if (decoration != null) mRecyclerView.addItemDecoration(decoration);

        // Binding is forwarded to convertItem, so subclasses never subclass the adapter.
        mAdapter = new RecyclerQuickAdapter<T>(getItemLayout(), mData) {
            @Override
            protected void convert(@NonNull RecyclerViewHolder holder, T item) {
                convertItem(holder, item);
            }
        };
        mAdapter.setOnItemClickListener(this);
        // The RecyclerView is passed only for layout params; the view is not attached here but
        // handed to the adapter.
        listEmptyView = LayoutInflater.from(_mActivity).inflate(getListEmptyView(), mRecyclerView, false);
        mAdapter.setEmptyView(listEmptyView);
        // Keeps the empty view hidden while the first request is pending, so an empty list does
        // not flash the empty state under the loading overlay.
        mAdapter.setUseEmpty(false);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            // Raised before the request so onNetRequest reads the page it should fetch, e.g. 1
            // becomes 2 on the first scroll to the end.
            pageIndex++;
            onNetRequest();
        });
        mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
        mRecyclerView.setAdapter(mAdapter);
        // Both hooks run after the adapter is set, so subclasses can add list headers and use
        // mAdapter there.
        addHeaderAndFooterInList();
        onInitView(savedInstanceState);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Stays visible until loadListData or onFailed calls showContent.
        mLoading.showLoading();
        pageIndex = 1;
        onNetRequest();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        onNetRequest();
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
    }

    /** Shows one page of results; null or empty ends paging. */
    public void loadListData(@Nullable List<T> list) {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading.showContent();
        boolean empty = list == null || list.isEmpty();
        // True for the first load and for a refresh, both of which reset pageIndex to 1.
        if (pageIndex <= 1) {
            if (empty) preEmptyView();
            mAdapter.setUseEmpty(true);
            mAdapter.setList(list);
            // setList turns BRVAH's load-more back on; keep it off where the screen turned it off
            mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
        } else if (!empty) {
            mAdapter.addData(list);
        }
        if (empty) {
            // On page 1 the end footer is hidden, since the empty view already shows; on a later
            // page, e.g. page 4 returning nothing, the no-more footer stays visible.
            mAdapter.getLoadMoreModule().loadMoreEnd(pageIndex <= 1);
        } else {
            mAdapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    /** A failed request: the first page shows the failure in the empty view, later pages retry. */
    public void onFailed(@Nullable String msg) {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading.showContent();
        if (pageIndex <= 1) {
            preFailedView(msg);
            mAdapter.setUseEmpty(true);
            mAdapter.setList(null);
            mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
        } else {
            // Undoes the increment from the load-more listener, so the retry asks for the same
            // page: a failed page 3 leaves pageIndex at 2, and the next load-more raises it to 3
            // again.
            pageIndex--;
            mAdapter.getLoadMoreModule().loadMoreFail();
        }
    }

    /**
     * The container is found in onInitView, so call this after it; each call appends another
     * inflated layout to the container.
     */
    public void addFixedHeader(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true);
    }

    public void addFixedFoot(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true);
    }

    public void addFixedContent(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true);
    }

    public void addBagLayout(int layoutId) {
        LayoutInflater.from(_mActivity).inflate(layoutId, background, true);
    }

    /**
     * Before onInitView only the flag is stored; onInitView applies it later.
     */
    public void setAlwaysRefresh(boolean alwaysRefresh) {
        this.alwaysRefresh = alwaysRefresh;
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(alwaysRefresh);
    }

    public boolean isAlwaysRefresh() {
        return alwaysRefresh;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
        // The adapter exists only after onInitView; before that the flag is stored and applied
        // when the adapter is built.
        if (mAdapter != null) mAdapter.getLoadMoreModule().setEnableLoadMore(enableLoadMore);
    }
}
