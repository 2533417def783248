/*
 * RecyclerView that calls its listener during downward scrolls whenever the last adapter item is
 * on screen, for linear, grid (a LinearLayoutManager subclass) and staggered layouts. It may fire
 * on many successive scroll events, so the listener sees repeats.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * 滑到最后一项时回调，用于分页加载
 */
public class SimpleRecycleView extends RecyclerView {

    private OnLastItemVisibleListener onLastItemVisibleListener;

    public SimpleRecycleView(Context context) {
        this(context, null);
    }

    public SimpleRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 limits it to scrolling toward the end; a list too short to scroll gives
                // no positive dy and does not fire.
                if (onLastItemVisibleListener != null && dy > 0 && isLastItemVisible()) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
            }
        });
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.onLastItemVisibleListener = listener;
    }

    private boolean isLastItemVisible() {
        LayoutManager manager = getLayoutManager();
        if (manager == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return false;
        }
        int last = -1;
        // Other layout managers leave last at -1, below count - 1 for any non-empty adapter, so
        // they report false.
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last position; the largest, e.g. 19 from 18 and 19, is
            // compared with count - 1.
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            for (int position : positions) {
                last = Math.max(last, position);
            }
        }
        return last >= getAdapter().getItemCount() - 1;
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
