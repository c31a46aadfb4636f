/*
 * Abstract adapter that supplies an item count and a view for each position, and passes change
 * notices to observers through one shared DataSetObservable. Subclasses call notifyDataSetChanged
 * after their data changes so that every registered observer hears of it.
 */
package com.jalmevel.game.supers.views.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class XBaseAdapter {
    public abstract int getCount();
    public abstract View getView(int position, ViewGroup parent);

    private final DataSetObservable mObservable = new DataSetObservable();


    public void notifyDataSetChanged(){
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // A null or already-registered observer makes the platform Observable throw; the error is
        // printed and not rethrown.
        try {
            mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
