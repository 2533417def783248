/*
 * Default loading view linked to its fragment; showing it hides the fragment's empty view, so it
 * and CommonEmptyView replace each other on screen.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;

public class CommonLoadingView extends LoadingView {

    private BaseUIFragment<?> baseUIFragment;

    public CommonLoadingView(Context context) {
        super(context);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.baseUIFragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return baseUIFragment;
    }

    /**
     * 显示加载视图，同时隐藏页面的空视图
     */
    @Override
    public void showLoading(String hint) {
        setVisibility(View.VISIBLE);
        // Without a linked fragment or empty view, only this view's visibility changes.
        if (baseUIFragment != null && baseUIFragment.getEmptyView() != null) {
            baseUIFragment.getEmptyView().setVisibility(View.GONE);
        }
    }
}
