/*
 * Does nothing when the agreement dialog is cancelled.
 */
package com.sollenia.marriage.main;

import com.sollenia.marriage.login.AgreementDialog;

class AgreementCancelListener implements AgreementDialog.OnCancelListener {
    @Override
    public void onCancel() {

    }
}
