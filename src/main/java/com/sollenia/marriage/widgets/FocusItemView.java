/*
 * Banner item view that inflates layout_focus_item into itself; its nested listener opens a
 * banner's link in a web fragment.
 */
package com.sollenia.marriage.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.BannerItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.main.WebFragment;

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

    /**
     * bannerItem must be set before a click, because onClick reads its linkUrl directly; nothing
     * opens when the link is empty or uiFragment is null.
     */
    static class BannerClickListener implements View.OnClickListener {
        BannerItem bannerItem;
        UIFragment uiFragment;

        BannerClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(bannerItem.linkUrl)) {
                if (uiFragment != null) {
                    // Pushes a WebFragment for the link through the fragment's showFragment.
                    uiFragment.showFragment(WebFragment.newInstance(uiFragment.getContext(), bannerItem.linkUrl));
                }
            }
        }
    }
}
