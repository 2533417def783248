/*
 * BaseUIFragmentHelper.getViewBuilder supplies the default, building each widget from the given
 * fragment's context and linking it to that fragment.
 */
package com.solsabex.framework.app.fragment;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 为BaseUIFragment创建标题栏、加载视图和空视图
 */
public interface ViewBuilder {

    TitleBar buildTitleBar(BaseUIFragment<?> fragment);

    LoadingView buildLoadingView(BaseUIFragment<?> fragment);

    EmptyView buildEmptyView(BaseUIFragment<?> fragment);
}
