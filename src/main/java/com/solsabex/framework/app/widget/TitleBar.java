/*
 * Title bar view linked back to its fragment; the title is kept only as the content description,
 * and the height used for layout is fixed at 48dp.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;

/**
 * 页面标题栏，BaseUIFragment把它放在内容上方，内容按getTitleBarHeight下移
 */
public class TitleBar extends RelativeLayout {

    private BaseUIFragment<?> baseUIFragment;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.baseUIFragment = fragment;
    }

    public BaseUIFragment getBaseUIFragment() {
        return baseUIFragment;
    }

    public void setTitle(String title) {
        setContentDescription(title);
    }

    public void setTitleVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Returns 48dp converted to pixels, not the measured height, so the value holds while the bar
     * is hidden or not yet measured.
     */
    public int getTitleBarHeight() {
        return UIUtils.dip2px(48);
    }
}
