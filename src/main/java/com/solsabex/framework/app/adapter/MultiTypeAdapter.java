/*
 * Shows several ListAdapters back to back as one list. Each position-based method walks the
 * children in list order and subtracts each child's count until the position falls inside one
 * child. It then passes that child the local index. View types are renumbered so children never
 * share a type number: each child gets a block that starts at the sum of the earlier children's
 * type counts, and getViewTypeCount reports that same sum.
 */
package com.solsabex.framework.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

public abstract class MultiTypeAdapter extends BaseAdapter {
    /**
     * Children in display order; null means an empty list. No observer is registered on the
     * children, so only setAdapters notifies attached views.
     */
    private List<ListAdapter> adapters;

    public void setAdapters(List<ListAdapter> adapters) {
        this.adapters = adapters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (adapters == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < adapters.size(); i++) {
            count += adapters.get(i).getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (adapters == null) {
            return null;
        }
        int at = 0;
        for (int i = 0; i < adapters.size(); i++) {
            ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            // Example: with children of 3 and 5 items, position 4 fails against the first child,
            // becomes 4 - 3 = 1, and is served as item 1 of the second child; a position past the
            // total falls out of the loop.
            if (position < count) {
                return adapter.getItem(position - at);
            }
            position -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (adapters == null) {
            return 0;
        }
        int at = 0;
        for (int i = 0; i < adapters.size(); i++) {
            ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getItemId(position - at);
            }
            position -= count;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (adapters == null) {
            return super.getItemViewType(position);
        }
        int at = 0;
        int offset = position;
        int base = 0;
        for (int i = 0; i < adapters.size(); i++) {
            ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (offset < count) {
                int type = adapter.getItemViewType(offset - at);
                // Negative types, such as IGNORE_ITEM_VIEW_TYPE, pass through unshifted; others
                // are offset, e.g. a first child with 3 types and a second child returning 1 gives
                // 3 + 1 = 4.
                return type < 0 ? type : base + type;
            }
            offset -= count;
            // Counting at least one slot per child keeps these offsets equal to the blocks summed
            // in getViewTypeCount.
            base += Math.max(adapter.getViewTypeCount(), 1);
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (adapters == null) {
            return null;
        }
        int at = 0;
        for (int i = 0; i < adapters.size(); i++) {
            ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getView(position - at, convertView, parent);
            }
            position -= count;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so an empty or missing list still reports 1.
        if (adapters == null || adapters.size() == 0) {
            return 1;
        }
        int count = 0;
        for (int i = 0; i < adapters.size(); i++) {
            int vtCount = adapters.get(i).getViewTypeCount();
            count += Math.max(vtCount, 1);
        }
        return count;
    }

    @Override
    public boolean isEnabled(int position) {
        if (adapters == null) {
            return super.isEnabled(position);
        }
        int at = 0;
        int offset = position;
        for (int i = 0; i < adapters.size(); i++) {
            ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (offset < count) {
                return adapter.isEnabled(offset - at);
            }
            offset -= count;
        }
        return super.isEnabled(position);
    }


}
