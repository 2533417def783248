/*
 * GridView whose onMeasure swaps the height spec so the grid takes its full content height.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容测量高度，可放在ScrollView中
 */
public class AccuracGridView extends GridView {

    public AccuracGridView(Context context) {
        super(context);
    }

    public AccuracGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's top two bits hold the mode, so the size is shifted down to fit; AT_MOST with
        // this huge bound lets every row count.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
