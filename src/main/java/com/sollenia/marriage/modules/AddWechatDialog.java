/*
 * Dialog that shows the account string passed as the "wechat" argument under a fixed label.
 * Tapping the copy view puts that string on the clipboard as plain text and confirms with a long
 * toast. The window uses zero horizontal margin.
 */
package com.sollenia.marriage.modules;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;

public class AddWechatDialog extends BaseDialogFragment {

    @AttachViewId(R.id.tv_wechat)
    TextView wechatView;
    @AttachViewId(R.id.tv_wechat_count)
    TextView wechatCountView;
    @AttachViewId(R.id.tv_copy)
    TextView copyView;

    private String wechat;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Requires arguments holding a "wechat" string; getArguments() must be non-null by the
        // time the view is created.
        wechat = getArguments().getString("wechat");
        wechatView.setText(wechat);
        AppPreferences.getInt("wechat_count");
        wechatCountView.setText("TA的微信");
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip's description; the pasted text is the wechat value
                // itself.
                ClipData clip = ClipData.newPlainText("Label", wechat);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showLong(getActivity(), "复制成功");
            }
        });
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }
}
