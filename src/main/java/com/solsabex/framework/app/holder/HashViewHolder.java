/*
 * RecyclerView holder that memoises findViewById results per id in a SparseArray, and carries the
 * adapter's item wrapper set by setItemViewWrapper.
 */
package com.solsabex.framework.app.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.solsabex.framework.app.adapter.RVMultiAdapter;

/**
 * 按id缓存子view的ViewHolder
 */
public class HashViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<View>();
    private RVMultiAdapter.ItemViewWrapper itemViewWrapper;

    public HashViewHolder(View itemView) {
        super(itemView);
    }

    public void cacheView(int id) {
        views.put(id, itemView.findViewById(id));
    }

    /**
     * 未缓存的id会先查找并缓存
     */
    public View getView(int id) {
        View view = views.get(id);
        // A null lookup is stored too, but get returns null for it, so an id missing from the item
        // view is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setItemViewWrapper(RVMultiAdapter.ItemViewWrapper wrapper) {
        this.itemViewWrapper = wrapper;
    }

    public RVMultiAdapter.ItemViewWrapper getItemViewWrapper() {
        return itemViewWrapper;
    }
}
