/*
 * Click handler for a give action: it calls giveListener.onGive only when the amount text parses
 * to a positive integer and the message text is non-empty.
 */
package com.sollenia.marriage.utils;

import android.view.View;
import android.widget.EditText;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.MathUtils;
import com.sollenia.marriage.bean.UserItem;

class GiveClickListener implements View.OnClickListener {
    UserItem userItem;
    EditText amountInput;
    EditText messageInput;
    DialogFragment dialog;
    DialogUtils.GiveListener giveListener;

    @Override
    public void onClick(View v) {
        // E.g. amount "5" with message "hi" sends 5 coins, while "0" or an empty message does
        // nothing.
        if (MathUtils.parseInt(amountInput.getText().toString()) > 0
                && messageInput.getText().length() > 0) {
            if (giveListener != null)
                giveListener.onGive(dialog, userItem,
                        MathUtils.parseInt(amountInput.getText().toString()),
                        messageInput.getText().toString());
        }
    }
}
