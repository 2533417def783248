/*
 * Closes itself on a tap anywhere on its view. Whenever finish runs, it broadcasts the WeChat coin
 * event.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;

import com.sollenia.marriage.utils.ActionUtils;

/**
 *  微信金币提交的对话框
 */
public class WxCoinDialog extends BaseDialogFragment{
    @Override
    public void finish() {
        // The broadcast is sent only after the base finish has run.
        super.finish();
        ActionUtils.broadcastWechatCoin();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
