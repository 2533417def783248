/*
 * Abstract overlay for empty or error states; subclasses decide how showEmpty presents a type and
 * text and how reset clears it.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页面空数据/错误视图，覆盖在内容上方
 */
public abstract class EmptyView extends FrameLayout {

    public EmptyView(Context context) {
        super(context);
    }

    /**
     * @param type 空视图类型
     * @param text 提示文字
     */
    public abstract void showEmpty(String type, String text);

    public void showNoNetwork() {
        showEmpty("no_network", "网络连接不可用，请检查网络设置");
    }

    public abstract void reset();

    /**
     * Only layout params that carry margins are changed; with any other kind, or none before the
     * view is added, the call does nothing.
     */
    public void setTopMargin(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = margin;
            setLayoutParams(params);
        }
    }
}
