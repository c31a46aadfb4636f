/*
 * Keeps items in its own list and builds each item view by inflating the layout and passing it,
 * with the item and position, to convert through a new XQuickViewHolder. Every change method ends
 * with notifyDataSetChanged.
 */
package com.jalmevel.game.supers.views.xview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * XBaseAdapter over a list: each item is the given layout, filled by convert.
 */
public abstract class CommAdapter<T> extends XBaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    private final List<T> mData = new ArrayList<>();

    public CommAdapter(Context context, @LayoutRes int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public abstract void convert(XQuickViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A new view is inflated on every call; nothing is recycled.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        convert(new XQuickViewHolder(view), mData.get(position), position);
        return view;
    }

    public List<T> getData() {
        // The live list: changes made through it skip notifyDataSetChanged.
        return mData;
    }

    public void changeAll(List<T> data) {
        replaceAll(data);
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(T item) {
        mData.add(0, item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Items are copied in after clearing, so null empties the list, and passing the list from
     * getData leaves it empty too.
     */
    public void replaceAll(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }
}
