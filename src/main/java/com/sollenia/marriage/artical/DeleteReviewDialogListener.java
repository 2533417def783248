/*
 * Handles a dialog choice for one review: any click dismisses the dialog, and only item 0 asks the
 * held fragment to run delete action 4.
 */
package com.sollenia.marriage.artical;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.sollenia.marriage.bean.OnlineDynamicReviewInfo;

class DeleteReviewDialogListener implements DialogFragment.OnDialogListener {

    ArticalDetailFragment fragment;
    OnlineDynamicReviewInfo review;

    @Override
    public void onItemClick(DialogFragment<?> dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            fragment.loadData(4, 2, review);
        }
    }

}
