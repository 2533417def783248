/*
 * A share sheet with three buttons, each sending the held ShareContent through a different
 * ShareService method. The share content must be supplied with setShareContent before a button is
 * used. Every method receives the same listener, and that listener closes the dialog only when
 * sharing completes.
 */
package com.sollenia.marriage.modules;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.annotation.SystemService;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.share.ShareContent;
import com.sollenia.marriage.services.share.ShareListener;
import com.sollenia.marriage.services.share.ShareService;

import java.util.HashMap;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    @SystemService("service_share")
    ShareService shareService;
    /**
     * onClick passes this value unchanged, so it should be set before the buttons are used.
     */
    private ShareContent shareContent;

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_wechat: {
                // Each button uses a different ShareService method, one each for share,
                // shareDirect and shareWithDialog.
                shareService.share(getActivity(), shareContent, shareListener);
                break;
            }
            case R.id.tv_share_circle: {
                shareService.shareDirect(getActivity(), shareContent, shareListener);

                break;
            }
            case R.id.tv_share_qq: {
                shareService.shareWithDialog(getActivity(), shareContent, shareListener);
                break;
            }
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.tv_share_circle).setOnClickListener(this);
        view.findViewById(R.id.tv_share_qq).setOnClickListener(this);

    }

    /**
     * Created when the dialog object is built, so it exists before any click. Cancel and error
     * pass through to the base listener and leave the dialog open, so the user can try again.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onCancel(Platform platform, int i) {
            super.onCancel(platform, i);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            super.onError(platform, i, throwable);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            super.onComplete(platform, i, hashMap);
            // The dialog closes only after a share completes.
            dismiss();
        }
    };

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }
}
