/*
 * Merges several ListAdapters, kept in a LinkedHashMap keyed by an integer, into one adapter whose
 * rows are the children's rows in insertion order. Position lookups walk the children and subtract
 * each child's count until the position lands in one, then delegate with the local index. One
 * shared observer is registered on every child added, so a change in any child is raised again as
 * a change or invalidation of this adapter. View types are shifted into per-child blocks so
 * different children never share a type number.
 */
package com.solsabex.framework.app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 对一个List的数据用多个adapter进行拆分绑定和展示的类。
 * 该类可以合并View，也可以合并多个adapter对list中的item进行展示。
 * 可以把多个View和多个ListAdapter组合在一起实现如下效果：
 * 可以让一个页面上的内容分块由不同的视图或者adapter进行展示。
 * 在需要用同一个adapter控制某个滑动的页面的时候，很有用
 */
@Deprecated
public class PiecesAdapter extends BaseAdapter {
    /**
     * The key only identifies a piece, and view types come from block offsets, not from it.
     * Putting an existing key replaces that adapter but keeps its first place in the order, and
     * the replaced adapter stays registered with the observer.
     */
    protected LinkedHashMap<Integer, ListAdapter> adapters = new LinkedHashMap<Integer, ListAdapter>();

    /**
     * One instance shared by all children, created in the constructor so addAdapter can register
     * it.
     */
    private DataSetObserver observer;

    public PiecesAdapter() {
        observer = new AdapterObserver();
    }

    /**
     * Adds a piece after the others; its changes are raised as this adapter's own.
     */
    public void addAdapter(int type, ListAdapter adapter) {
        adapters.put(type, adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Wraps a list of ready-made views, one item each; getView returns the stored view and ignores
     * convertView, and each view's type is its own position.
     */
    class ViewAdapter extends BaseAdapter {
        List<View> views;

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    @Override
    public int getCount() {
        if (adapters == null) {
            return 0;
        }
        int count = 0;
        Iterator itr = adapters.keySet().iterator();
        while (itr.hasNext()) {
            count += adapters.get(itr.next()).getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (adapters == null) {
            return null;
        }
        int at = 0;
        Iterator itr = adapters.keySet().iterator();
        while (itr.hasNext()) {
            ListAdapter adapter = adapters.get(itr.next());
            int count = adapter.getCount();
            // Example: pieces of 2 and 4 rows; position 5 skips the first piece (5 - 2 = 3) and is
            // row 3 of the second. Positions beyond the total return null.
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
        Iterator itr = adapters.keySet().iterator();
        while (itr.hasNext()) {
            ListAdapter adapter = adapters.get(itr.next());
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
        Iterator<Integer> itr = adapters.keySet().iterator();
        while (itr.hasNext()) {
            Integer type = itr.next();
            ListAdapter adapter = adapters.get(type);
            int count = adapter.getCount();
            if (offset < count) {
                int viewType = adapter.getItemViewType(offset - at);
                // Negative types pass through; others are shifted by the type counts of earlier
                // pieces, e.g. a first piece with 2 types and a second returning 1 gives 3.
                return viewType < 0 ? viewType : base + viewType;
            }
            offset -= count;
            // At least one slot per piece, the same rule getViewTypeCount sums, so shifted types
            // stay below the reported count.
            base += Math.max(1, adapter.getViewTypeCount());
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (adapters == null) {
            return null;
        }
        int at = 0;
        Iterator itr = adapters.keySet().iterator();
        while (itr.hasNext()) {
            ListAdapter adapter = adapters.get(itr.next());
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
        // An empty map still reports one type, the minimum a ListView accepts.
        if (adapters == null || adapters.size() == 0) {
            return 1;
        }
        int count = 0;
        Iterator<Integer> itr = adapters.keySet().iterator();
        while (itr.hasNext()) {
            ListAdapter adapter = adapters.get(itr.next());
            int vtCount = adapter.getViewTypeCount();
            count += Math.max(1, vtCount);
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
        Iterator<Integer> itr = adapters.keySet().iterator();
        while (itr.hasNext()) {
            Integer type = itr.next();
            ListAdapter adapter = adapters.get(type);
            int count = adapter.getCount();
            if (offset < count) {
                return adapter.isEnabled(offset - at);
            }
            offset -= count;
        }
        // Positions past the total fall back to BaseAdapter's default.
        return super.isEnabled(position);
    }

    /**
     * Forwards each child's change or invalidation to this adapter's own observers, so the merged
     * list refreshes without the caller notifying it.
     */
    class AdapterObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }

    }

}
