/*
 * Default empty view linked to its fragment; showing it hides the fragment's loading view, and
 * reset hides it again.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;

public class CommonEmptyView extends EmptyView {

    private BaseUIFragment<?> baseUIFragment;

    public CommonEmptyView(Context context) {
        super(context);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.baseUIFragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return baseUIFragment;
    }

    /**
     * 显示空视图，同时隐藏页面的加载视图
     */
    @Override
    public void showEmpty(String type, String text) {
        // Either link may be absent: without a fragment or a loading view, only this view becomes
        // visible.
        if (baseUIFragment != null && baseUIFragment.getLoadingView() != null) {
            baseUIFragment.getLoadingView().setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void reset() {
        setVisibility(View.GONE);
    }
}
