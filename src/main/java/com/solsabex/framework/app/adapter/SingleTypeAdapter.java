/*
 * Base ListView adapter over one list of items, with row views left to subclasses; each item's id
 * is its position.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SingleTypeAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> items;

    public SingleTypeAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<T> items) {
        // Appends only once setItems has supplied a list, and it changes that same list.
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        // Positions at or beyond the size yield null instead of throwing.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(T item) {
        // Needs setItems first; the first equal element is removed and the whole list refreshed.
        if (items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
