// Stand-in for RongCloud IM written for this project: the conversation list. It shows the
// conversations of the types named in its rong://<package>/conversationlist?<type>=… address
// (all types without one), refreshes itself when the client's store changes, and hands clicks to
// RongIM's ConversationListBehaviorListener; unhandled, a click opens the conversation's address
// and a long click offers pinning and deleting.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ConversationListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private final Runnable storeListener = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public ConversationListFragment() {
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        adapter = onResolveAdapter(context);
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (conversation != null && (listener == null || !listener.onConversationClick(view.getContext(), view, conversation))) {
                    RongIM.getInstance().startConversation(view.getContext(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (conversation != null && (listener == null || !listener.onConversationLongClick(view.getContext(), view, conversation))) {
                    showOptions(conversation);
                }
                return true;
            }
        });
        return root;
    }

    private void showOptions(final UIConversation conversation) {
        final boolean top = conversation.isTop();
        new AlertDialog.Builder(getActivity())
                .setTitle(conversation.getUIConversationTitle())
                .setItems(new String[]{top ? "取消置顶" : "置顶会话", "删除会话"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            RongIMClient.getInstance().setConversationToTop(conversation.getConversationType(),
                                    conversation.getConversationTargetId(), !top, null);
                        } else {
                            RongIMClient.getInstance().removeConversation(conversation.getConversationType(),
                                    conversation.getConversationTargetId(), null);
                        }
                    }
                }).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RongIMClient.addOnChangedListener(storeListener);
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeOnChangedListener(storeListener);
        super.onDestroyView();
    }

    /** The types named in the address, or none (all types). */
    private Conversation.ConversationType[] types() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        if (uri != null && uri.isHierarchical()) {
            // Only the names of the query parameters choose the types here and their values are
            // ignored; in RongCloud's IMKit the value of each type ("true" or "false") also
            // chooses whether that type's conversations are gathered into one aggregated row.
            for (String name : uri.getQueryParameterNames()) {
                Conversation.ConversationType type = Conversation.ConversationType.fromName(name);
                if (type != null) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }

    /** Reloads the list from the client's store. */
    public void refresh() {
        if (adapter == null || listView == null) {
            return;
        }
        adapter.removeAll();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList(types())) {
            adapter.add(UIConversation.obtain(conversation));
        }
        adapter.notifyDataSetChanged();
        onFinishLoadConversationList(0);
    }

    /** Called after each load; status 0 is success. */
    public void onFinishLoadConversationList(int status) {
        if (emptyView != null) {
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onEventMainThread(Event.ConversationTopEvent event) {
        RongIMClient.getInstance().setConversationToTop(event.getConversationType(), event.getTargetId(), event.isTop(), null);
        refresh();
    }

    public void onEventMainThread(Event.ConversationNotificationEvent event) {
        RongIMClient.getInstance().setConversationNotificationStatus(event.getConversationType(), event.getTargetId(),
                event.getStatus(), null);
        refresh();
    }
}
