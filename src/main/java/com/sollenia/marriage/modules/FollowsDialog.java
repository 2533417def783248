/*
 * A dialog whose only added behavior is closing itself when iv_delete is tapped; everything else
 * comes from BaseDialogFragment.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;

import com.sollenia.marriage.R;

public class FollowsDialog extends BaseDialogFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
