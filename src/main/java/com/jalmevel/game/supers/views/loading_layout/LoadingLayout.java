/*
 * Switches a FrameLayout between its content children and three state views, each inflated on
 * first use and then kept as an extra child. showLoading, showEmpty and showError build their view
 * through stateView if needed, fill in its text, and pass it to show, which hides every other
 * state view. showContent passes null, so only the content children are visible. The texts and the
 * retry listener are read each time a state is shown or retry is clicked, so they can be set
 * before or after the state view exists.
 */
package com.jalmevel.game.supers.views.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmevel.game.R;

/**
 * A frame that shows either its own children (the content) or one of three state views:
 * loading, empty (with mEmptyText) and error (with mErrorText and a retry button).
 */
public class LoadingLayout extends FrameLayout {
    private int mLoadingId = R.layout.agent_loading_layout_loading;
    private int mEmptyId = R.layout.agent_loading_layout_empty;
    private int mErrorId = R.layout.agent_loading_layout_error;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private String mErrorText = "";
    private String mEmptyText = "";
    private View.OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(int layoutId) {
        mLoadingId = layoutId;
        // Drops the cached view so the next showLoading inflates layoutId; removing it while it
        // shows leaves nothing visible until the next show call.
        mLoadingView = drop(mLoadingView);
    }

    public void setEmpty(int layoutId) {
        mEmptyId = layoutId;
        mEmptyView = drop(mEmptyView);
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String text) {
        // null is stored as "" so setStateText skips it and the layout's own text stays.
        mErrorText = text == null ? "" : text;
    }

    public void setErrorText(String text) {
        setMErrorText(text);
    }

    public String getMEmptyText() {
        return mEmptyText;
    }

    public void setMEmptyText(String text) {
        mEmptyText = text == null ? "" : text;
    }

    public void setEmptyText(String text) {
        setMEmptyText(text);
    }

    public void setRetryListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (mLoadingView == null) mLoadingView = stateView(mLoadingId);
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) mEmptyView = stateView(mEmptyId);
        setStateText(mEmptyView, mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = stateView(mErrorId);
            View retry = mErrorView.findViewById(R.id.mStateRetry);
            // Installed once, when the error view is first built; it reads mRetryListener at click
            // time, so a listener set later still runs, and the loading view is shown before it.
            if (retry != null) retry.setOnClickListener(v -> {
                if (mRetryListener != null) {
                    showLoading();
                    mRetryListener.onClick(v);
                }
            });
        }
        setStateText(mErrorView, mErrorText);
        View retry = mErrorView.findViewById(R.id.mStateRetry);
        if (retry != null) retry.setVisibility(mRetryListener == null ? GONE : VISIBLE);
        show(mErrorView);
    }

    /** Background of the state views (the content keeps its own). */
    protected void onStateViewCreated(View stateView) {
    }

    private View stateView(int layoutId) {
        // Inflated against this parent but not attached, so the layout's FrameLayout params apply,
        // then addView appends it above the content.
        View v = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // A clickable state view takes the touches, so the content beneath gets none.
        v.setClickable(true);
        onStateViewCreated(v);
        addView(v);
        return v;
    }

    private View drop(View v) {
        if (v != null) removeView(v);
        return null;
    }

    private static void setStateText(View stateView, String text) {
        TextView tv = stateView.findViewById(R.id.mStateText);
        // An empty text leaves the view's current text, either the layout default or the last
        // non-empty text shown.
        if (tv != null && text != null && !text.isEmpty()) tv.setText(text);
    }

    private void show(View target) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any child that is not one of the cached state views counts as content; show(null)
            // makes every content child VISIBLE, even one that was GONE before.
            boolean isState = child == mLoadingView || child == mEmptyView || child == mErrorView;
            boolean visible = isState ? child == target : target == null;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
