// Stand-in for RongCloud IM written for this project: a conversation as a row of the conversation list.
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private Conversation conversation;
    private String title;
    private Uri iconUrl;

    public static UIConversation obtain(Conversation conversation) {
        UIConversation ui = new UIConversation();
        ui.conversation = conversation;
        ui.title = conversation.getTargetId();
        if (conversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
            ui.title = "系统消息";
        } else {
            // Every type except SYSTEM, groups included, takes its title and portrait from the
            // user cache keyed by the target id; in RongCloud's IMKit a group conversation takes
            // them from the group's info instead.
            ui.updateConversation(RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId()));
        }
        return ui;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    /** Takes the title and portrait from the user. */
    public void updateConversation(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (userInfo.getName() != null) {
            title = userInfo.getName();
        }
        if (userInfo.getPortraitUri() != null) {
            iconUrl = userInfo.getPortraitUri();
        }
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public boolean isTop() {
        return conversation.isTop();
    }

    public Conversation.ConversationNotificationStatus getNotificationStatus() {
        return conversation.getNotificationStatus();
    }
}
