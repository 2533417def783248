/*
 * Fills the title, message and button text according to isHeadAuth(): without it the user is asked
 * to complete their profile, and with it to pass real-person verification; both messages say the
 * feature opens afterwards.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.sollenia.marriage.R;

public class LookBackDialog extends BaseDialogFragment {

    @AttachViewId(R.id.tv_title)
    TextView title;
    @AttachViewId(R.id.tv_content)
    TextView content;
    @AttachViewId(R.id.confirm)
    TextView confirmButton;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Only text changes here; this class attaches no click handler to the confirm button.
        if (!isHeadAuth()) {
            this.title.setText("完善资料");
            confirmButton.setText("立即完善");
            content.setText("尊敬的用户您好，为保障九九之恋的环境质量，现邀请您完成资料认证，完成资料后，将为您开放该功能。");
        } else {
            this.title.setText("真人认证");
            confirmButton.setText("立即认证");
            content.setText("尊敬的用户您好，为保障九九之恋的环境质量，现邀请您完成真人认证，完成认证后，将为您开放该功能。");
        }
    }

}
