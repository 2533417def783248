/*
 * A plain dialog whose background is made transparent once its view exists and whose horizontal
 * window margin is zero.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;

import com.sollenia.marriage.R;

public class ImGiftDialog extends BaseDialogFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setBackGround(getResources().getColor(R.color.transparent));
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }
}
