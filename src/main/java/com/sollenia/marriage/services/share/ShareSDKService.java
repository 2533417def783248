package com.sollenia.marriage.services.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;

/**
 * Shares a picture with WeChat, WeChat Moments or QQ through the system's send intent; the
 * listener hears onComplete once the app took it, onError when no app could.
 */
public class ShareSDKService implements ShareService {

    private static final int ACTION_SHARE = 9;
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String ACTIVITY_WECHAT_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    @Override
    public void setup(Activity activity) {
    }

    @Override
    public void share(Activity activity, ShareContent content, ShareListener listener) {
        shareToWechat(activity, content, listener);
    }

    @Override
    public void shareDirect(Activity activity, ShareContent content, ShareListener listener) {
        shareToWechatMoments(activity, content, listener);
    }

    @Override
    public void shareWithDialog(Activity activity, ShareContent content, ShareListener listener) {
        shareToQQ(activity, content, listener);
    }

    @Override
    public void shareToWechat(Activity activity, ShareContent content, ShareListener listener) {
        Intent intent = buildIntent(activity, content);
        intent.setPackage(PACKAGE_WECHAT);
        send(activity, intent, listener);
    }

    @Override
    public void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener) {
        Intent intent = buildIntent(activity, content);
        intent.setClassName(PACKAGE_WECHAT, ACTIVITY_WECHAT_MOMENTS);
        send(activity, intent, listener);
    }

    @Override
    public void shareToQQ(Activity activity, ShareContent content, ShareListener listener) {
        Intent intent = buildIntent(activity, content);
        intent.setPackage(PACKAGE_QQ);
        send(activity, intent, listener);
    }

    private Intent buildIntent(Activity activity, ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (content != null && content.imagePath != null) {
            File file = new File(content.imagePath);
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, "com.marryu99.marry.fileprovider", file)
                    : Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private void send(Activity activity, Intent intent, ShareListener listener) {
        try {
            activity.startActivity(intent);
            if (listener != null) {
                listener.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(null, ACTION_SHARE, e);
            }
        }
    }
}
