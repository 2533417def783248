/*
 * Shows a shareable invite card made of a background picture from the config and a QR code of the
 * invite URL. A snapshot of that card can be shared to WeChat, WeChat Moments or QQ, or saved
 * locally. Shared snapshots are cached as a JPEG file named after a digest of the background
 * picture URL. A preference holding another digest of that URL shows when the picture changed and
 * the cache must be rebuilt. A completed share closes the dialog.
 */
package com.sollenia.marriage.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.share.ShareContent;
import com.sollenia.marriage.services.share.ShareListener;
import com.sollenia.marriage.services.share.ShareService;
import com.sollenia.marriage.utils.DirContext;
import com.sollenia.marriage.utils.QRCodeUtil;

import io.rong.common.FileUtils;

import java.io.File;
import java.util.HashMap;

public class InviteShareDialog extends DialogFragment implements View.OnClickListener {
    @SystemService("service_share") ShareService shareService;
    @SystemService("service_config") ConfigService configService;
    @AttachViewId(R.id.rl_share_view) View shareView;
    @AttachViewId(R.id.iv_share_code) ImageView qrCodeImage;
    @AttachViewId(R.id.iv_share_bg) ImageView backgroundImage;
    /**
     * Cached snapshot of shareView; its path is set in onViewCreatedImpl, which must run before
     * any share button is used.
     */
    private File shareFile;
    /**
     * Set when the background URL differs from the stored one and never cleared, so for the rest
     * of this dialog every share re-renders the snapshot.
     */
    private boolean cacheStale;
    /**
     * Only a completed share dismisses the dialog; cancel and error just defer to the base
     * listener.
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
        public void onComplete(Platform platform, int i, HashMap<String, Object>
                stringObjectHashMap) {
            super.onComplete(platform, i, stringObjectHashMap);
            dismiss();
        }
    };

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

    private ShareContent buildShareContent() {
        // Renders the card only when no cached file exists or the background changed; otherwise
        // the earlier snapshot is reused.
        if (!shareFile.exists() || cacheStale) {
            FileUtils.convertBitmap2File(QRCodeUtil.createViewBitmap(shareView)
                    , shareFile.getParent(), shareFile.getName());
        }
        ShareContent content = new ShareContent();
        content.imagePath = shareFile.getAbsolutePath();
        return content;
    }

    private void saveQrCodeLocally() {
        // The success toast shows only if saving did not throw. Failures are logged and toasted.
        try {
            // Unlike sharing, saving always renders a fresh snapshot and leaves the cached share
            // file alone.
            QRCodeUtil.saveBitmap(QRCodeUtil.createViewBitmap(shareView));
            ToastUtils.showShort(getContext(), "保存本地成功");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(getContext(), "保存本地失败");
        }
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        // Without an invite URL, or if QR generation returns null, the layout's default image
        // stays.
        if (!TextUtils.isEmpty(configService.getConfig().inviteUrl)) {
            Bitmap bitmap = QRCodeUtil.createQRCode(configService.getConfig().inviteUrl);
            if (bitmap != null) {
                qrCodeImage.setImageBitmap(bitmap);
            }
        }
        rootView.findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.tv_share_circle).setOnClickListener(this);
        rootView.findViewById(R.id.tv_share_qq).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_share_local).setOnClickListener(this);
        // The file name comes from the background picture URL, so each picture gets its own cached
        // snapshot.
        String filename = MD5Util.md5Hex(configService.getConfig().userInvitePicture);
        shareFile = new File(DirContext.getImageDir(), filename + ".jpg");
        String md5 = MD5Util.md5Digest(configService.getConfig().userInvitePicture);
        // A changed background digest deletes the old snapshot and stores the new digest, so the
        // next share renders again.
        if (!TextUtils.equals(AppPreferences.getString("invite_bg"), md5)) {
            cacheStale = true;
            shareFile.delete();
            AppPreferences.putString("invite_bg", md5);
        }
        ImageFetcher.getInstance().display(configService.getConfig().userInvitePicture,
                backgroundImage, R.drawable.bg_invite_share);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_circle:
                shareService.shareToWechatMoments(getActivity(), buildShareContent(), shareListener);
                break;
            case R.id.tv_share_local:
                saveQrCodeLocally();
                break;
            case R.id.tv_share_qq:
                shareService.shareToQQ(getActivity(), buildShareContent(), shareListener);
                break;
            case R.id.tv_share_wechat:
                shareService.shareToWechat(getActivity(), buildShareContent(), shareListener);
                break;
            case R.id.close:
                finish();
                break;
        }
    }
}
