package com.sollenia.marriage.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollenia.marriage.R;

/**
 * Frame holding layout_focus_item. It has only constructors that take an AttributeSet, so it is
 * created from XML.
 */
public class FocusItemView extends FrameLayout {
    public FocusItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_focus_item, this);
        ImageView imageView = (ImageView) findViewById(R.id.focus_item_image);
    }

    public FocusItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
