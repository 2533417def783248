/*
 * Turns a tap in a pay-type list into a payType on the dialog: row 0 sets 2 and any other row sets
 * 1, then the radio icons are refreshed and typeDialog is dismissed.
 */
package com.sollenia.marriage.modules;

import android.view.View;
import android.widget.AdapterView;

class MemberDialogTypeSelector implements AdapterView.OnItemClickListener {

    MemberDialog memberDialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            memberDialog.payType = 2;
        } else {
            memberDialog.payType = 1;
        }
        memberDialog.updatePayType();
        memberDialog.typeDialog.dismiss();
    }
}
