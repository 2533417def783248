/*
 * Supplies the title bar, loading view and empty view for a BaseUIFragment. Each method creates
 * its view from the fragment's context and then hands the fragment to it with setBaseUIFragment,
 * so the view can act on its owner, as LMTitleBar does when its back arrow finishes the fragment.
 */
package com.sollenia.marriage.widgets;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

public class LMViewBuilder implements ViewBuilder {
    @Override
    public TitleBar buildTitleBar(BaseUIFragment<?> baseUIFragment) {
        LMTitleBar titleBar = new LMTitleBar(baseUIFragment.getContext());
        titleBar.setBaseUIFragment(baseUIFragment);
        return titleBar;
    }

    @Override
    public LoadingView buildLoadingView(BaseUIFragment<?> baseUIFragment) {
        LMLoadingView loadingView = new LMLoadingView(baseUIFragment.getContext());
        loadingView.setBaseUIFragment(baseUIFragment);
        return loadingView;
    }

    @Override
    public EmptyView buildEmptyView(BaseUIFragment<?> baseUIFragment) {
        LMEmptyView loadingView = new LMEmptyView(baseUIFragment.getContext());
        loadingView.setBaseUIFragment(baseUIFragment);
        return loadingView;
    }
}
