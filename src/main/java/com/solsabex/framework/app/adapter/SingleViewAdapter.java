/*
 * One-row adapter: getItem returns the stored item for any position, and the row type is whatever
 * subclasses put in viewType.
 */
package com.solsabex.framework.app.adapter;

import android.widget.BaseAdapter;

public abstract class SingleViewAdapter<T> extends BaseAdapter {

    protected int viewType;
    protected T item;

    @Override
    public T getItem(int position) {
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }


    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
