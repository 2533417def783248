/*
 * Records acceptance of the agreement dialog by storing true under the "agreement_privacy"
 * preference key.
 */
package com.sollenia.marriage.main;

import com.solsabex.framework.utils.AppPreferences;
import com.sollenia.marriage.login.AgreementDialog;

class AgreementConfirmListener implements AgreementDialog.OnConfirmListener{
    @Override
    public void onConfirm() {
        AppPreferences.putBoolean("agreement_privacy",true);
    }
}
