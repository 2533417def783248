/*
 * Extension-panel plugin that shows the gift icon and title in the chat input area and opens the
 * gift-sending dialog. On click it needs the plugin fragment's parent to be an IMChatFragment; it
 * then stays silent for the system user's conversation, shows the head-auth prompt when the chat
 * config blocks gifts, and otherwise opens the gift dialog for the current target.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.R;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.utils.DialogUtils;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class GiftPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_im_gift);
        return drawable;
    }

    @Override
    public String obtainTitle(Context context) {
        //说明文字
        return "礼物";
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {
        // The plugin fragment is a child of the chat fragment; with any other parent the click
        // does nothing.
        Fragment tmpfrag = fragment.getParentFragment();
        if (tmpfrag instanceof IMChatFragment) {
            IMChatFragment myFrag = (IMChatFragment) tmpfrag;

            ConfigService configService = (ConfigService) BaseApp.getContext().getSystemService("service_config");
            // No gifts can be sent in the conversation with the configured system user.
            if(TextUtils.equals(myFrag.getTargetId(),configService.getConfig().systemUserId)){
                return;
            }
            // A null chat config counts as not blocked.
            if(myFrag.getConfig()!=null&&myFrag.getConfig().isSendGiftBlocked()){
                myFrag.showHeadAuth();
                return;
            }
            //弹出送礼对话框
            DialogUtils.createGiftDialog(myFrag.getActivity(), myFrag.getTargetId(), myFrag.getTitle(), new DialogUtils.OnSendGiftListener() {
                @Override
                public void onGiftSent() {

                }
            }).show(myFrag);

        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }

}
