/*
 * Base RecyclerView adapter that holds a list of items for HashViewHolder rows and leaves view
 * creation and binding to subclasses; each item's id is its position.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.solsabex.framework.app.holder.HashViewHolder;

import java.util.List;

public abstract class SingleRecycleViewAdapter<T> extends RecyclerView.Adapter<HashViewHolder> {

    private List<T> items;

    public SingleRecycleViewAdapter(Context context) {
    }

    public void addItems(List<T> items) {
        // Appends into the list passed to setItems, so the caller's list changes too; before
        // setItems this does nothing.
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(T item) {
        // Needs setItems first; only the first equal element is removed, and notifyItemRemoved
        // gets its index so just that row updates.
        int pos = items.indexOf(item);
        if (pos >= 0) {
            items.remove(item);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
