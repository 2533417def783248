/*
 * Supplies a fragment's default page look: a white background and a ViewBuilder whose methods each
 * create a widget with the fragment's context and link it back to that fragment, so the widget can
 * reach the page's other views.
 */
package com.solsabex.framework.app.fragment;

import android.graphics.Color;

import com.solsabex.framework.app.widget.CommonEmptyView;
import com.solsabex.framework.app.widget.CommonLoadingView;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 每个fragment一个：提供页面背景色和标题栏/加载/空视图的创建者
 */
public class BaseUIFragmentHelper {

    private BaseUIFragment<?> fragment;

    public BaseUIFragmentHelper(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Each call returns a new anonymous builder, and the fragment passed to each build method, not
     * the one held by this helper, supplies the context and the back-link.
     */
    public ViewBuilder getViewBuilder() {
        return new ViewBuilder() {
            @Override
            public TitleBar buildTitleBar(BaseUIFragment<?> fragment) {
                TitleBar titleBar = new TitleBar(fragment.getContext());
                titleBar.setBaseUIFragment(fragment);
                return titleBar;
            }

            @Override
            public LoadingView buildLoadingView(BaseUIFragment<?> fragment) {
                // The back-link lets the loading view hide the page's empty view when it is shown,
                // and CommonEmptyView does the reverse.
                CommonLoadingView loadingView = new CommonLoadingView(fragment.getContext());
                loadingView.setBaseUIFragment(fragment);
                return loadingView;
            }

            @Override
            public EmptyView buildEmptyView(BaseUIFragment<?> fragment) {
                CommonEmptyView emptyView = new CommonEmptyView(fragment.getContext());
                emptyView.setBaseUIFragment(fragment);
                return emptyView;
            }
        };
    }
}
