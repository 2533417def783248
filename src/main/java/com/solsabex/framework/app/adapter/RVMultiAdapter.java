/*
 * RecyclerView adapter whose items carry their own view type, with each type mapped to a wrapper
 * class that builds and binds the row. onCreateViewHolder makes a fresh wrapper for each holder
 * and links the two both ways. onBindViewHolder then hands the item to the wrapper stored in the
 * holder.
 */
package com.solsabex.framework.app.adapter;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.app.holder.HashViewHolder;

public abstract class RVMultiAdapter<T extends RVMultiAdapter.ItemType> extends SingleRecycleViewAdapter<T> {

    @Override
    public void onBindViewHolder(@NonNull HashViewHolder holder, int position) {
        ItemType item = getItem(position);
        // The item's position field is rewritten on every bind, so it holds the latest bound
        // position.
        item.position = position;
        ItemViewWrapper wrapper = holder.getItemViewWrapper();
        if (wrapper != null) {
            wrapper.bind(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ItemType item = getItem(position);
        if (item == null) {
            // getItem returns null past the end, which maps to type 0.
            return 0;
        }
        return item.viewType;
    }

    @NonNull
    @Override
    public HashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Each wrapper class needs an accessible no-argument constructor. If it cannot be
            // instantiated, an IllegalStateException is thrown.
            ItemViewWrapper wrapper = getWrapperClasses().get(viewType).newInstance();
            View itemView = wrapper.createView();
            HashViewHolder holder = new HashViewHolder(itemView);
            holder.setItemViewWrapper(wrapper);
            wrapper.setViewHolder(holder);
            return holder;
        } catch (InstantiationException e) {
            throw new IllegalStateException("Cannot instantiate wrapper for view type " + viewType, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot instantiate wrapper for view type " + viewType, e);
        }
    }

    public static class ItemType {
        public int viewType;
        public int position;
    }

    public abstract SparseArray<Class<? extends ItemViewWrapper>> getWrapperClasses();

    protected RVMultiAdapter() {
        // The base constructor ignores its context, so null is passed.
        super(null);
    }

    public interface ItemViewWrapper<T extends ItemType> {
        View createView();

        void bind(T item);

        void setViewHolder(HashViewHolder holder);
    }

}
