/*
 * ListView that calls its listener when scrolling shows the last row while load-more is on and no
 * load runs. The caller sets the loading status to show a footer and stop repeat calls, then
 * clears it when the page arrives. The list is its own scroll listener and forwards every event to
 * an outer one.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;

/**
 * 滑到最后一行时回调，用于分页加载；加载中显示底部的“加载中”
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private OnScrollListener outerScrollListener;
    private boolean enableLoadMore = true;
    private boolean loading = false;
    private TextView footerView;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super because the overridden setOnScrollListener only stores the
        // outer listener; calling it would leave the list without its own callbacks.
        super.setOnScrollListener(this);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, UIUtils.dip2px(10), 0, UIUtils.dip2px(10));
        footerView.setText("加载中...");
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.onLastItemVisibleListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        this.enableLoadMore = enable;
        if (!enable) {
            setLoadStatus(false);
        }
    }

    /**
     * @param loading true时显示底部加载中，并且不再重复回调
     */
    public void setLoadStatus(boolean loading) {
        this.loading = loading;
        if (loading) {
            // Checking the count keeps repeated true calls from stacking footers; the footer is
            // not selectable.
            if (getFooterViewsCount() == 0) {
                addFooterView(footerView, null, false);
            }
        } else {
            // removeFooterView with the footer absent just returns false.
            removeFooterView(footerView);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.outerScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Example: first 8, visible 5, total 13 gives 13 >= 13, so the callback fires on each
        // scroll event until setLoadStatus(true); totalItemCount > 0 keeps an empty list from
        // firing.
        if (enableLoadMore && !loading && onLastItemVisibleListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onLastItemVisibleListener.onLastItemVisible();
        }
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
