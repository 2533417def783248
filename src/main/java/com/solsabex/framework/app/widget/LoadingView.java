package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页面加载中视图，覆盖在内容上方
 */
public abstract class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
    }

    public void showLoading() {
        showLoading(null);
    }

    public abstract void showLoading(String hint);

    public void setTopMargin(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = margin;
            setLayoutParams(params);
        }
    }
}
