package com.sollenia.marriage.im;

import android.view.View;
import android.widget.AdapterView;

// option list of the chat: 0 reports the user, 1 adds the user to the blacklist
final class IMChatOptionClickListener implements AdapterView.OnItemClickListener {
    /**
     * This must be set before any click arrives, and optionDialog must be non-null.
     */
    IMChatFragment fragment;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.optionDialog.dismiss();
        if (position == 0) {
            this.fragment.openComplaint();
        } else if (position == 1) {
            // Action 2 posts the blacklist request, and onGet sets blockStatus to 1.
            this.fragment.loadData(2, 2, this.fragment.getTargetId());
        }
    }
}
