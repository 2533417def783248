/*
 * Fills in conversation names and avatars from the app's user data. Each time the base class
 * finishes loading conversations, it collects every row's target id and asks IMService to load
 * those users. When loading ends, it rebuilds each row's UserInfo from the cached MsgUserItem and
 * refreshes the adapter created in onResolveAdapter.
 */
package com.sollenia.marriage.im;

import android.content.Context;
import android.net.Uri;

import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.im.OnUserListListener;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class JJConversationListFragment extends ConversationListFragment {
    private IMService imService;

    private JJConversationListAdapter adapter;

    public JJConversationListFragment() {
        imService = (IMService) BaseApp.getContext().getSystemService("com.knowbox.service.im");
    }

    @Override
    public JJConversationListAdapter onResolveAdapter(Context context) {
        adapter = new JJConversationListAdapter(context);
        return adapter;
    }

    @Override
    public void onFinishLoadConversationList(int status) {
        super.onFinishLoadConversationList(status);
        updateConversationUsers();
    }

    public void updateConversationUsers() {
        try {
            // Uses the adapter assigned in onResolveAdapter. Any exception while building the
            // request is printed, and no update happens.
            final int count = adapter.getCount();
            List<String> userIds = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                UIConversation item = adapter.getItem(i);
                String userId = item.getConversationTargetId();
                userIds.add(userId);
            }
            imService.loadUserInfos(userIds, new OnUserListListener() {
                @Override
                public void onLoaded() {
                    // The callback rereads the adapter's current count, so rows added since the
                    // request are also updated when their user is cached. Rows with no cached user
                    // keep their existing info.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        UIConversation item = adapter.getItem(i);
                        MsgUserItem msgUserItem = imService.getMsgUserItem(item.getConversationTargetId());
                        if (msgUserItem == null) {
                            continue;
                        }
                        item.updateConversation(new UserInfo(msgUserItem.userId, msgUserItem.nickName, Uri.parse(msgUserItem.headPhoto)));
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
