/*
 * Implements ShareService by routing every share entry point to one ShareSDK call: share goes to
 * WeChat, shareDirect to Moments and shareWithDialog to QQ. Each goes through the matching
 * shareToX method and then through shareTo with a platform name. The activity argument is not used
 * on any path, and setup does nothing.
 */
package com.sollenia.marriage.services.share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a picture with WeChat, WeChat Moments or QQ through ShareSDK; the listener hears how it
 * ended.
 */
public class ShareSDKService implements ShareService {

    /**
     * Platform names that ShareSDK.getPlatform looks up; they must match the names under which
     * ShareSDK registers its platforms.
     */
    private static final String WECHAT = "Wechat";
    private static final String WECHAT_MOMENTS = "WechatMoments";
    private static final String QQ = "QQ";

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
        shareTo(WECHAT, content, listener);
    }

    @Override
    public void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener) {
        shareTo(WECHAT_MOMENTS, content, listener);
    }

    @Override
    public void shareToQQ(Activity activity, ShareContent content, ShareListener listener) {
        shareTo(QQ, content, listener);
    }

    private void shareTo(String platformName, ShareContent content, ShareListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        // The share type is image on every path, whichever fields content fills.
        params.setShareType(Platform.SHARE_IMAGE);
        // With a null content, the params carry only the image share type.
        if (content != null) {
            params.setImagePath(content.imagePath);
            params.setTitle(content.title);
            params.setText(content.text);
            params.setImageUrl(content.imageUrl);
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        // Since listener is set as the platform's action listener, ShareListener has to be a
        // PlatformActionListener, and the outcome callbacks come from ShareSDK.
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }
}
