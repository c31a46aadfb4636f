/*
 * Subclasses name a view type, a layout and how to bind an item in convert. Context and adapter
 * stay null until their setters are called. onCreateViewHolder inflates getLayoutId() into a
 * RecyclerViewHolder, and the click and long-click hooks do nothing or return false unless
 * overridden.
 */
package com.jalmevel.game.supers.agent.multielement.theory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder;
import com.jalmevel.game.supers.agent.multielement.adapter.MultiElementItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds and binds the rows of one item type of a BaseProviderMultiAdapter. Child views
 * whose ids are registered with addChildClickViewIds / addChildLongClickViewIds report to
 * onChildClick / onChildLongClick.
 */
public abstract class BaseItemProvider<T extends MultiElementItemEntity, VH extends BaseViewHolder> {
    private Context context;
    private BaseProviderMultiAdapter<T, ?> adapter;
    private final List<Integer> childClickViewIds = new ArrayList<>();
    private final List<Integer> childLongClickViewIds = new ArrayList<>();

    public abstract int getItemViewType();

    public abstract int getLayoutId();

    public abstract void convert(VH helper, T item);

    /**
     * Payload form for partial updates. It is empty here, so such an update binds nothing unless
     * overridden.
     */
    public void convert(VH helper, T item, List<Object> payloads) {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BaseProviderMultiAdapter<T, ?> getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseProviderMultiAdapter<T, ?> adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false lets the row take the parent's layout params without being added to
        // the parent. The RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        // Unchecked cast: it holds only when VH is RecyclerViewHolder or a supertype such as
        // BaseViewHolder. Other holder types need an override.
        return (VH) new RecyclerViewHolder(view);
    }

    public void onViewHolderCreated(@NonNull VH viewHolder, int viewType) {
    }

    public void onViewAttachedToWindow(@NonNull VH holder) {
    }

    public void onViewDetachedFromWindow(@NonNull VH holder) {
    }

    public void addChildClickViewIds(int... ids) {
        // Ids are appended as given, repeats included, and nothing removes them.
        for (int id : ids) childClickViewIds.add(id);
    }

    public List<Integer> getChildClickViewIds() {
        // A read-only view of the live list: ids added later show up in it, but callers cannot
        // change it.
        return Collections.unmodifiableList(childClickViewIds);
    }

    public void addChildLongClickViewIds(int... ids) {
        for (int id : ids) childLongClickViewIds.add(id);
    }

    public List<Integer> getChildLongClickViewIds() {
        return Collections.unmodifiableList(childLongClickViewIds);
    }

    public void onClick(@NonNull VH helper, @NonNull View view, T data, int position) {
    }

    public boolean onLongClick(@NonNull VH helper, @NonNull View view, T data, int position) {
        // Defaults to false, the usual Android sign that the long press was not consumed.
        return false;
    }

    public void onChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        return false;
    }
}
