package com.sollenia.marriage.im;

import android.app.Activity;

import io.rong.imkit.utilities.PromptPopupDialog;

class ConversationFragment$25 implements PromptPopupDialog.OnPromptButtonClickedListener {
    Activity activity;

    @Override
    public void onPositiveButtonClicked() {
        // The positive button closes the activity, so activity must be set before the dialog is
        // shown.
        this.activity.finish();
    }
}
