package com.sollenia.marriage.main;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.UiThreadHandler;

/**
 * Confirm (button 0) opens the pay dialog one second later, after the dismiss. Every click dismisses
 * this dialog.
 */
class VipDialogListener implements DialogFragment.OnDialogListener {
    final String title;
    final UIFragment uiFragment;

    VipDialogListener(UIFragment uiFragment, String title) {
        this.uiFragment = uiFragment;
        this.title = title;
    }

    @Override
    public void onItemClick(DialogFragment<?> dialogFragment, int which) {
        if (which == 0) {
            UiThreadHandler.postDelayed(new VipPayDialogTask(this), 1000L);
        }
        dialogFragment.dismiss();
    }

}
