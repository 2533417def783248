/*
 * Gives the framework fragment helper the app's fragment background colour, taken from the
 * bg_fragment resource, and the app's own LMViewBuilder. A new builder is created on each
 * getViewBuilder call.
 */
package com.sollenia.marriage.utils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.R;
import com.sollenia.marriage.widgets.LMViewBuilder;

public class UIFragmentHelper extends BaseUIFragmentHelper {
    public UIFragmentHelper(BaseUIFragment<?> fragment) {
        super(fragment);
    }

    @Override
    public int getBackgroundColor() {
        return  BaseApp.getAppContext().getResources().getColor(R.color.bg_fragment);
    }

    @Override
    public ViewBuilder getViewBuilder() {
        return new LMViewBuilder();
    }
}
