/*
 * Fills a GridLayout from an XBaseAdapter: setAdapter, setMaxItem and each data change rebuild it,
 * removing all children and adding a fresh view for each of the first min(count, maxItem) items.
 * Each child takes an equal share of the row width.
 */
package com.jalmevel.game.supers.views.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.jalmevel.game.supers.views.xview.adapter.XBaseAdapter;

/**
 * A grid of equal columns (android:columnCount, 1 by default) filled from an XBaseAdapter, showing
 * at most maxItem items; it rebuilds its children whenever the adapter's data changes.
 */
public class XGridLayout extends GridLayout {
    private XBaseAdapter mAdapter;
    private int mMaxItem = Integer.MAX_VALUE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the attributes are read, so only a missing android:columnCount becomes 1.
        if (getColumnCount() == UNDEFINED) {
            setColumnCount(1);
        }
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public void setMaxItem(int maxItem) {
        mMaxItem = maxItem;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // For example 7 items with maxItem 5 and 3 columns give rows of 3 and 2; a maxItem of 0 or
        // less adds none.
        int count = Math.min(mAdapter.getCount(), mMaxItem);
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, this);
            // Undefined starts let GridLayout place children in order, and weight 1 with width 0
            // splits the width evenly among columns.
            LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            params.width = 0;
            params.height = LayoutParams.WRAP_CONTENT;
            addView(child, params);
        }
    }
}
