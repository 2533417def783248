package com.sollenia.marriage.widgets;

import android.text.TextUtils;
import android.view.View;

import com.sollenia.marriage.bean.BannerItem;
import com.sollenia.marriage.main.UIFragment;
import com.sollenia.marriage.main.WebFragment;

/**
 * Opens a banner's link in a WebFragment. bannerItem must be set before any click. An empty link
 * or a null uiFragment makes the click do nothing.
 */
class FocusItemView$1 implements View.OnClickListener {
    BannerItem bannerItem;
    UIFragment uiFragment;

    FocusItemView$1() {
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(bannerItem.linkUrl)) {
            if (uiFragment != null) {
                uiFragment.showFragment(WebFragment.newInstance(uiFragment.getContext(), bannerItem.linkUrl));
            }
        }
    }
}
