/*
 * Wraps one content view with a refresh header above it and a load-more footer at the bottom,
 * driven by touch. onInterceptTouchEvent takes over a gesture once a downward pull starts at the
 * content's top. onTouchEvent then moves the content and the header together and, on release,
 * either starts a refresh or springs back. Pushes upward at the bottom start load-more from either
 * handler. Both handlers share state, loadingMore and pulling, and the owner ends each phase with
 * refreshComplete or loadMoreComplete.
 */
package com.jalmevel.game.extra.easy_refresh_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmevel.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh and load-more around one content view (the layout's child). Pulling down while
 * the content is at its top moves it down under a header; released past the header's height it
 * refreshes (EasyEvent.onRefreshing) until refreshComplete. Pushing up while the content is at its
 * bottom loads more (EasyEvent.onLoadMore) until loadMoreComplete, unless the model is NONE.
 */
public class EasyRefreshLayout extends FrameLayout {

    public interface EasyEvent {
        void onRefreshing();

        void onLoadMore();
    }

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private final List<EasyEvent> events = new ArrayList<>();
    private final RefreshHeaderView header;
    private final TextView footer;
    private final int touchSlop;
    /**
     * This is 48 dp in pixels, for example 96 px at density 2. It is the header height, the pull
     * distance that arms a refresh and the offset where the content rests while refreshing.
     */
    private final int headerHeight;
    private LoadModel loadModel = LoadModel.COMMON_MODEL;
    private State state = State.RESET;
    private boolean loadingMore = false;
    private boolean pulling = false;
    private float downY;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        header = new RefreshHeaderView(context);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText(R.string.agent_refresh_loading);
        footer.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.BOTTOM));
        header.reset();
        header.setTranslationY(-headerHeight);
    }

    public void setLoadMoreModel(LoadModel loadModel) {
        this.loadModel = loadModel;
    }

    public void addEasyEvent(EasyEvent event) {
        events.add(event);
    }

    public void refreshComplete() {
        // A refresh that is running or still being pulled passes through COMPLETE before the
        // reset, and the content snaps back to the top.
        if (state == State.REFRESHING || state == State.PULL) {
            changeState(State.COMPLETE);
        }
        // a refresh starts paging again from the first page
        loadModel = LoadModel.COMMON_MODEL;
        moveContent(0);
        changeState(State.RESET);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    /** The content view: the first child that is not the header or the footer. */
    private View content() {
        // The header and footer are added in the constructor, so an inflated child comes after
        // them. Skipping both makes the first such child the content; with none the result is
        // null, which canScroll treats as not scrollable.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) return false;
        // Direction -1 asks whether the view can scroll up, 1 whether it can scroll down. A group
        // that cannot scroll still counts as scrollable when any visible descendant can, so a list
        // wrapped in a plain layout still blocks the pull.
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull needs more than touchSlop of downward travel, no running refresh and
                // content already at its top. Returning true moves the rest of the gesture into
                // onTouchEvent.
                if (dy > touchSlop && state != State.REFRESHING && !canScroll(content(), -1)) {
                    pulling = true;
                    return true;
                }
                // A push upward starts load-more but returns false, so the content, not this
                // layout, keeps getting the gesture.
                if (dy < -touchSlop && !canScroll(content(), 1)) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming the down event keeps later moves coming here when no child takes the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Once pulling has started, moves stay a pull even if the finger goes back above
                // downY; the offset is then held at zero.
                if (pulling || (dy > touchSlop && state != State.REFRESHING && !canScroll(content(), -1))) {
                    pulling = true;
                    // Halving the finger travel gives drag resistance. For example, 250 px of
                    // travel moves the content 125 px; with a 96 px header, offsetPercent is above
                    // 1 and the release text shows.
                    float offset = Math.max(0, dy / 2);
                    moveContent(offset);
                    changeState(State.PULL);
                    header.onPositionChange(offset / headerHeight, offset, headerHeight, true, state);
                } else if (dy < -touchSlop && !canScroll(content(), 1)) {
                    startLoadMore();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Only a real lift with half the travel at or past headerHeight starts a
                    // refresh; a cancel always springs back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= headerHeight) {
                        moveContent(headerHeight);
                        changeState(State.REFRESHING);
                        for (EasyEvent event : events) event.onRefreshing();
                    } else {
                        moveContent(0);
                        changeState(State.RESET);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startLoadMore() {
        // Each push calls onLoadMore at most once until loadMoreComplete, and never while the
        // model is NONE or a refresh is running.
        if (loadModel == LoadModel.NONE || loadingMore || state == State.REFRESHING) return;
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        footer.bringToFront();
        for (EasyEvent event : events) event.onLoadMore();
    }

    private void moveContent(float offset) {
        View content = content();
        if (content != null) content.setTranslationY(offset);
        header.setTranslationY(offset - headerHeight);
    }

    private void changeState(State newState) {
        // Repeated calls with the same state do nothing, so the header text is not set again on
        // every move.
        if (state == newState) return;
        state = newState;
        switch (newState) {
            case RESET:
                header.reset();
                break;
            case PULL:
                header.pull();
                break;
            case REFRESHING:
                header.refreshing();
                break;
            case COMPLETE:
                header.complete();
                break;
        }
    }

    /** The text header shown above the content while pulling. */
    private static class RefreshHeaderView extends TextView implements IRefreshHeader {
        RefreshHeaderView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void reset() {
            setText(R.string.agent_refresh_pull);
        }

        @Override
        public void pull() {
            setText(R.string.agent_refresh_pull);
        }

        @Override
        public void refreshing() {
            setText(R.string.agent_refresh_refreshing);
        }

        @Override
        public void complete() {
            setText(R.string.agent_refresh_complete);
        }

        @Override
        public void onPositionChange(float offsetPercent, float headerBottomPosY, float headerHeight, boolean isPullRefresh, State state) {
            if (state == State.PULL) {
                setText(offsetPercent >= 1 ? R.string.agent_refresh_release : R.string.agent_refresh_pull);
            }
        }
    }
}
