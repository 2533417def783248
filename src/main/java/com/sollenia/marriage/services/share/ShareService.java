/*
 * Declares the share operations a share implementation must supply. There is a setup step that
 * takes the activity, three general share calls (direct, through a dialog, or plain), and three
 * calls named for specific platform targets, each of which reports back through a ShareListener.
 */
package com.sollenia.marriage.services.share;

import android.app.Activity;

public interface ShareService {

    public void setup(Activity activity);

    public void shareDirect(Activity activity, ShareContent content,
                            ShareListener listener);

    public void shareWithDialog(Activity activity, ShareContent content,
                                ShareListener listener);

    public void share(Activity activity, ShareContent content,
                      ShareListener listener);

    public void shareToWechat(Activity activity, ShareContent content, ShareListener listener);

    public void shareToWechatMoments(Activity activity, ShareContent content, ShareListener listener);

    public void shareToQQ(Activity activity, ShareContent content, ShareListener listener);
}
