/*
 * Shows another user's avatar, read from the "head" argument and drawn rounded, with a close
 * button that dismisses the dialog.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.widgets.RoundedBitmapDisplayer;

public class LikeTipDialog extends BaseDialogFragment {

    @AttachViewId(R.id.iv_other_head)
    ImageView otherHead;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // getArguments() must be non-null; a missing key gives a null URL.
        String head = getArguments().getString("head");

        // The rounding value is 90dp converted to pixels, and default_user is passed as the
        // fallback drawable.
        ImageFetcher.getInstance().display(head, new RoundedBitmapDisplayer(otherHead, UIUtils.dip2px(90.0F)), R.drawable.default_user);

    }

}
