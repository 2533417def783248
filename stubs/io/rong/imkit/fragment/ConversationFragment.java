// Stand-in for RongCloud IM written for this project: one conversation's screen, the message list
// over the input bar. Its address is rong://<package>/conversation/<type>?targetId=…; it loads the
// stored messages, keeps up with the client's store while shown (marking the conversation read)
// and keeps rows added only to the adapter (no message id) where they are. When the app's
// resources hold a layout "rc_fr_conversation" (a ListView "rc_list" over a RongExtension
// "rc_extension"), it is used; else the screen is built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationFragment extends Fragment {
    private Uri uri;
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageListAdapter adapter;
    private ListView listView;
    private RongExtension extension;
    private boolean shown;
    private final Runnable storeListener = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    public ConversationFragment() {
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            Conversation.ConversationType type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
            conversationType = type == null ? Conversation.ConversationType.PRIVATE : type;
        }
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** Whether the conversation is pinned. */
    public boolean isTop() {
        Conversation conversation = RongIMClient.getInstance().getConversation(conversationType, targetId);
        return conversation != null && conversation.isTop();
    }

    public RongExtension getRongExtension() {
        return extension;
    }

    public void scrollToBottom() {
        if (listView != null && adapter != null && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        adapter = onResolveAdapter(context);
        String pkg = context.getPackageName();
        int layout = context.getResources().getIdentifier("rc_fr_conversation", "layout", pkg);
        int id = context.getResources().getIdentifier("rc_extension", "id", pkg);
        if (layout != 0) {
            View root = inflater.inflate(layout, container, false);
            listView = (ListView) root.findViewById(context.getResources().getIdentifier("rc_list", "id", pkg));
            extension = (RongExtension) root.findViewById(id);
            listView.setAdapter(adapter);
            return root;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(context);
        if (id != 0) {
            extension.setId(id);
        }
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment(uri);
        RongIMClient.addOnChangedListener(storeListener);
    }

    /** Sets up the input bar, loads the stored messages and marks the conversation read. */
    protected void initFragment(Uri uri) {
        setUri(uri);
        if (extension != null) {
            extension.setFragment(this);
            extension.setConversation(conversationType, targetId);
        }
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        shown = true;
        reload();
    }

    @Override
    public void onPause() {
        shown = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeOnChangedListener(storeListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) {
            extension.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Brings the adapter in line with the store: new messages go to the end, deleted ones go. */
    private void reload() {
        if (adapter == null || targetId == null) {
            return;
        }
        List<Message> stored = RongIMClient.getInstance().getMessages(conversationType, targetId);
        Set<Integer> storedIds = new HashSet<>();
        for (Message message : stored) {
            storedIds.add(message.getMessageId());
        }
        Set<Integer> shownIds = new HashSet<>();
        List<UIMessage> keep = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            UIMessage item = adapter.getItem(i);
            int id = item.getMessage().getMessageId();
            if (id == 0 || storedIds.contains(id)) {
                keep.add(item);
                shownIds.add(id);
            }
        }
        boolean added = false;
        for (Message message : stored) {
            if (!shownIds.contains(message.getMessageId())) {
                keep.add(UIMessage.obtain(message));
                added = true;
            }
        }
        adapter.removeAll();
        adapter.addCollection(keep);
        adapter.notifyDataSetChanged();
        if (added) {
            scrollToBottom();
        }
        if (shown) {
            Conversation conversation = RongIMClient.getInstance().getConversation(conversationType, targetId);
            if (conversation != null && conversation.getUnreadMessageCount() > 0) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
            }
        }
    }
}
