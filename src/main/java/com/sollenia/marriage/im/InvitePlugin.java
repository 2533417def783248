/*
 * Adds an invite-code button to the chat input extension, with a fixed icon and title. A click
 * asks the enclosing IMChatFragment to act through sendGift. It does nothing when the hosting
 * fragment's parent is not an IMChatFragment or when the chat partner is the configured
 * customer-service user.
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

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class InvitePlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_im_invite);
    }

    @Override
    public String obtainTitle(Context context) {
        return "邀请码";
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {
        Fragment parent = fragment.getParentFragment();
        if (parent instanceof IMChatFragment) {
            IMChatFragment imChatFragment = (IMChatFragment) parent;
            ConfigService config = (ConfigService) BaseApp.getContext().getSystemService("service_config");
            // If the config has not loaded, the customer check is skipped and sendGift still runs.
            if (config.getConfig() != null && TextUtils.equals(imChatFragment.getTargetId(), config.getConfig().customerUserId)) {
                return;
            }
            imChatFragment.sendGift();
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
