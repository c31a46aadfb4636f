/*
 * A generic list adapter built on the BaseQuickAdapter library. It binds nothing itself, so the
 * layout is inflated per row and any binding comes from a subclass overriding convert. It
 * registers itself as the grid span lookup, so library-managed fixed view types fill a whole grid
 * row. Implementing the three module interfaces lets the library create load-more, up-fetch and
 * drag modules tied to this adapter.
 */
package com.jalmevel.game.supers.agent.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import java.util.List;

public class RecyclerQuickAdapter<T> extends BaseQuickAdapter<T, RecyclerViewHolder> implements GridSpanSizeLookup, LoadMoreModule, UpFetchModule, DraggableModule {
    public RecyclerQuickAdapter(int layoutResId) {
        super(layoutResId);
        // Registering in both constructors means the lookup is in place before any
        // GridLayoutManager asks for span sizes.
        setGridSpanSizeLookup(this);
    }

    public RecyclerQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        setGridSpanSizeLookup(this);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, T item) { }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
        // With a span count of 3, a fixed view type gets 3 and fills the row, while an ordinary
        // item gets 1 and shares the row with two others.
        return isFixedViewType(viewType) ? gridLayoutManager.getSpanCount() : 1;
    }

    public boolean isOnFixedViewType(int viewType) {
        // Lets callers outside the adapter run the same fixed-type check that getSpanSize uses.
        return isFixedViewType(viewType);
    }

    public RecyclerView getAttachedRecyclerView() {
        return super.getRecyclerView();
    }

    public void clears() {
        // The list is emptied in place and then fully refreshed, so no per-item remove animations
        // run.
        getData().clear();
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Each call builds a new module bound to the adapter it is given.
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    public BaseUpFetchModule addUpFetchModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseUpFetchModule(baseQuickAdapter);
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(baseQuickAdapter);
    }
}
