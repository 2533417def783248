/*
 * Builds the messages tab: a title bar, a system-notice row, a draggable matchmaker button, and a
 * child RongIM conversation list placed into R.id.relativeLayout_main. onViewCreatedImpl wires
 * everything up and registers three things: the IM listener, the config listener and a local
 * broadcast receiver. onDestroyImpl removes those same three. IM events refresh the embedded list
 * and may raise a chat pop-up through showMessageDialog, which is throttled by a timestamp kept in
 * AppPreferences. Config changes re-run showCustomerServiceEntry, and the system-notice row is
 * filled from a server result that onProcess and onGet handle under action code 1.
 */
package com.sollenia.marriage.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.MainActivity;
import com.sollenia.marriage.R;
import com.sollenia.marriage.bean.OnlineConfigInfo;
import com.sollenia.marriage.bean.OnlineSystemMsgInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.im.IMChatFragment;
import com.sollenia.marriage.im.JJConversationListFragment;
import com.sollenia.marriage.im.SystemMessageFragment;
import com.sollenia.marriage.modules.BaseDialogFragment;
import com.sollenia.marriage.profile.LoginDetailHeadFragment;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.config.OnConfigChangedListener;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.im.OnIMMessageListener;
import com.sollenia.marriage.utils.ActionUtils;
import com.sollenia.marriage.utils.DialogStackUtils;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.OnlineService;
import com.sollenia.marriage.utils.UMengUtils;
import com.sollenia.marriage.widgets.DragFloatActionButton;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainMessageFragment extends UIFragment {

    @SystemService("com.knowbox.service.im")
    IMService imService;

    @SystemService("service_config")
    ConfigService configService;

    @AttachViewId(R.id.rl_system_msg)
    View systemMsgLayout;
    @AttachViewId(R.id.rc_unread_view_left)
    View unreadBadgeView;
    @AttachViewId(R.id.rc_unread_message)
    TextView unreadCountText;
    @AttachViewId(R.id.rc_system_conversation_time)
    TextView systemMsgTimeText;
    @AttachViewId(R.id.rc_system_conversation_content)
    TextView systemMsgContentText;
    @AttachViewId(R.id.iv_hongniang)
    DragFloatActionButton matchmakerButton;

    /**
     * Listener configService 状态改变
     */
    OnConfigChangedListener configChangedListener = new OnConfigChangedListener() {

        @Override
        public void onConfigChanged(OnlineConfigInfo configInfo) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCustomerServiceEntry();
                }
            });
        }
    };

    /**
     * Created in onViewCreatedImpl, so it is null before the view exists. The IM listener and
     * setVisibleToUser check for that before refreshing.
     */
    private JJConversationListFragment fragmentConversationList;

    /**
     * Added to the IM service observer in onViewCreatedImpl and removed in onDestroyImpl. Only
     * connect, receive and send events do anything here; the other callbacks are empty.
     */
    private OnIMMessageListener imMessageListener = new OnIMMessageListener() {

        @Override
        public void onConnected(final String userid) {

            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens RongIM's conversation list for private and system conversations, each
                    // flagged true. The work is posted to the UI thread because it starts UI from
                    // the activity.
                    Map<String, Boolean> map = new HashMap<String, Boolean>();
                    map.put(Conversation.ConversationType.PRIVATE.getName(), true);
                    map.put(Conversation.ConversationType.SYSTEM.getName(), true);
                    RongIM.getInstance().startConversationList(getActivity(), map);
                }
            });

        }

        @Override
        public void onReceived(Message message, int left) {
            // Messages that arrive while the service reports no connection are dropped: the list
            // is not refreshed and no pop-up is shown.
            if (!imService.isConnected()) {
                return;
            }

            if (fragmentConversationList != null) {
                fragmentConversationList.refresh();
            }

            showMessageDialog(message);
        }

        @Override
        public void onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            // Only a message whose status is SENT is handed back to the IM service. The list is
            // refreshed for every send result, including failed ones.
            if (message.getSentStatus() == Message.SentStatus.SENT) {
                imService.sendMessage(message);
            }
            if (fragmentConversationList != null) {
                fragmentConversationList.refresh();
            }
        }

        @Override
        public void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {


        }

        @Override
        public void onUnreadCountChanged(int count) {

        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {

        }
    };

    /**
     * Reacts to local broadcasts with the message-list refresh action by reading the "bundle"
     * extra. Type 0 pins or unpins a private conversation, and type 1 switches do-not-disturb,
     * both driven by the "do" flag. Any other type is ignored.
     */
    private BroadcastReceiver conversationActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction().equals(ActionUtils.messageListRefreshAction))) {
                Bundle bundle = intent.getBundleExtra("bundle");
                int action = bundle.getInt("type");
                String targetId = bundle.getString("userId");
                boolean isDo = bundle.getBoolean("do");

                if (action == 0) {
                    Event.ConversationTopEvent conversationTopEvent = new Event.ConversationTopEvent(Conversation.ConversationType.PRIVATE, targetId, isDo);
                    fragmentConversationList.onEventMainThread(conversationTopEvent);
                } else if (action == 1) {
                    // A "do" value of true maps to DO_NOT_DISTURB and false maps to NOTIFY, for
                    // the private conversation with the given userId.
                    Event.ConversationNotificationEvent notificationEvent = new Event.ConversationNotificationEvent(targetId, Conversation.ConversationType.PRIVATE, (isDo ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                            : Conversation.ConversationNotificationStatus.NOTIFY));
                    fragmentConversationList.onEventMainThread(notificationEvent);
                }

            }
        }
    };

    @Override
    public View onCreateViewImpl(final Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_message, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

        // Undoes the three registrations made in onViewCreatedImpl, so that events stop reaching
        // this fragment after it is destroyed.
        imService.getObserver().removeListener(imMessageListener);
        MsgCenter.unregisterLocalReceiver(conversationActionReceiver);

        if (configService != null) {
            configService.getObserver().removeListener(configChangedListener);
        }
    }

    /**
     * Receives the result produced by onProcess for the same action code. Action 1 carries the
     * latest system notice and fills the row at the top; other codes only reach the superclass.
     */
    @Override
    public void onGet(int action, int loadType, BaseObject result, Object... params) {
        super.onGet(action, loadType, result, params);
        switch (action) {
            case 1:
                OnlineSystemMsgInfo msgInfo = (OnlineSystemMsgInfo) result;
                showSystemMessageInfo(msgInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public BaseObject onProcess(int action, int loadType, Object... objects) {
        switch (action) {
            case 1:
                String url = OnlineService.buildUrl("/user/getNewNotice");
                ArrayList params = getParams();
                DataAcquirer<OnlineSystemMsgInfo> systemMsgInfoDataAcquirer = new DataAcquirer<>();
                OnlineSystemMsgInfo systemMsgInfo = systemMsgInfoDataAcquirer.post(url, params, new OnlineSystemMsgInfo());
                return systemMsgInfo;
            default:
                return super.onProcess(action, loadType, objects);
        }
    }

    /**
     * When user info changes and the IM service is not connected, it reconnects with the current
     * token. An existing connection is left as it is.
     */
    @Override
    public void onUserInfoChange(UserItem userItem) {
        super.onUserInfoChange(userItem);

        if (!imService.isConnected()) {
            imService.connect(getToken());
        }
    }

    @Override
    public void onViewCreatedImpl(final View view, final Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getTitleBar().setTitle("消息");
        getTitleBar().setBackVisbile(false);

        // Registered before the child list is created, so an event that arrives first finds
        // fragmentConversationList still null and skips the refresh.
        imService.getObserver().addListener(imMessageListener);

        fragmentConversationList = new JJConversationListFragment();

        // The adapter is resolved and the URI set before the transaction commits, so the child
        // list has both when it is attached.
        fragmentConversationList.onResolveAdapter(getActivity());

        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(ConversationType.GROUP.getName(), "true")
                .appendQueryParameter(ConversationType.PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(ConversationType.SYSTEM.getName(), "false")
                .build();
        fragmentConversationList.setUri(uri);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.relativeLayout_main, fragmentConversationList);
        transaction.commit();

        // Pins the system conversation with target id "1" to the top. The callback ignores both
        // success and failure.
        RongIM.getInstance().setConversationToTop(ConversationType.SYSTEM, "1", true, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });

        // Pins the customer-service private chat only when a config is already loaded. A config
        // that arrives later triggers showCustomerServiceEntry but does not repeat this pin.
        if (configService.getConfig() != null) {
            RongIM.getInstance().setConversationToTop(ConversationType.PRIVATE, configService.getConfig().customerUserId, true, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }

        // Replaces RongIM's click handling for the whole list. Returning true from the click
        // handlers consumes the event, while the two long-click handlers return false and leave
        // those clicks to the library.
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {

            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
                // 系统消息，自定义跳转
                if (conversationType == ConversationType.SYSTEM) {
                    // A system conversation opens IMChatFragment directly, with the fixed title
                    // "系统消息" and the conversation type passed as a serializable argument.
                    IMChatFragment chatFragment = newFragment(getActivity(), IMChatFragment.class);
                    Bundle chatBundle = new Bundle();
                    chatBundle.putString("targetId", s);
                    chatBundle.putString("title", "系统消息");
                    chatBundle.putSerializable("conversationType", conversationType);
                    chatFragment.setArguments(chatBundle);
                    showFragment(chatFragment);
                }
                else if (conversationType == ConversationType.PRIVATE) {
                    // A private conversation goes through openChatFragment with an empty title.
                    // Any other conversation type does nothing, but the click is still consumed.
                    openChatFragment(s, "", conversationType);
                }

                return true;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

                // Follows the same routing as the portrait click, but takes the title from the
                // list item instead of using a fixed or empty one.
                if (uiConversation.getConversationType() == ConversationType.SYSTEM) {
                    IMChatFragment chatFragment = newFragment(getActivity(), IMChatFragment.class);
                    Bundle chatBundle = new Bundle();
                    chatBundle.putString("targetId", uiConversation.getConversationTargetId());
                    chatBundle.putString("title", uiConversation.getUIConversationTitle());
                    chatBundle.putSerializable("conversationType", uiConversation.getConversationType());
                    chatFragment.setArguments(chatBundle);
                    showFragment(chatFragment);
                } else if (uiConversation.getConversationType() == ConversationType.PRIVATE) {
                    openChatFragment(uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle(), uiConversation.getConversationType());
                }
                return true;
            }
        });

        systemMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the unread badge as soon as the row is tapped, before the system-message
                // page opens. The next onGet for action 1 can show the badge again.
                unreadBadgeView.setVisibility(View.GONE);
                showFragment(newFragment(getActivity(), SystemMessageFragment.class));
            }
        });

        // The listener is added before the first direct call, so a config that arrives just after
        // that call still updates the title bar.
        configService.getObserver().addListener(configChangedListener);
        showCustomerServiceEntry();

        matchmakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.onEvent("client_Marryu99_ChatPage_MatchMaker_click");
                // Without a loaded config, the tap still logs the analytics event but opens
                // nothing.
                if (configService.getConfig() != null) {
                    openChatFragment(configService.getConfig().matchMakerUserId, "红娘", ConversationType.PRIVATE);
                }
            }
        });

        // Listens for the same action string that the receiver checks. MsgCenter's local
        // registration is undone in onDestroyImpl.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(com.sollenia.marriage.utils.ActionUtils.messageListRefreshAction);
        MsgCenter.registerLocalReceiver(conversationActionReceiver, intentFilter);
    }

    /**
     * Refreshes the embedded list each time the tab becomes visible. Hiding the tab does nothing.
     */
    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible) {
            if (fragmentConversationList != null) {
                fragmentConversationList.refresh();
            }
        }
    }

    /**
     * Shows the contact icon only when the config exists and openCustomer is true. In any other
     * case it changes nothing, so an icon set by an earlier call stays. The click handler reads
     * the config again at tap time to get the customer user id.
     */
    private void showCustomerServiceEntry() {
        if (configService.getConfig() != null) {
            if (configService.getConfig().openCustomer) {
                getTitleBar().setRightImage(R.drawable.icon_contact, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UMengUtils.onEvent("client_Marryu99_ChatPage_CustomerServie_click");
                        openChatFragment(configService.getConfig().customerUserId, "客服", ConversationType.PRIVATE);
                    }
                });
            }
        }
    }

    /**
     * The badge shows the raw newNum as text. For example, newNum 3 shows "3" with the badge
     * visible, and newNum 0 hides the badge.
     */
    private void showSystemMessageInfo(OnlineSystemMsgInfo messageInfo) {
        systemMsgContentText.setText(messageInfo.message);
        systemMsgTimeText.setText(messageInfo.addTime);

        if (messageInfo.newNum != 0) {
            unreadCountText.setText(messageInfo.newNum + "");
            unreadBadgeView.setVisibility(View.VISIBLE);
        } else {
            unreadBadgeView.setVisibility(View.GONE);
        }
    }

    private void showMessageDialog(Message message) {
        // 聊天页或资料页在前台、客服消息、非单聊消息不弹窗；距上一条消息超过5分钟才弹窗
        BaseUIFragment topFragment = (BaseUIFragment) ((MainActivity) getActivity()).getTopFragment();
        // Skips the pop-up while a chat page or a profile page sits on top of the activity's
        // fragment stack.
        if (topFragment != null && (topFragment instanceof IMChatFragment || topFragment instanceof LoginDetailHeadFragment)) {
            return;
        }
        // Messages from the configured customer-service user never pop up. When no config is
        // loaded, this check is skipped.
        if (configService.getConfig() != null && message.getSenderUserId().equals(configService.getConfig().customerUserId)) {
            return;
        }

        if (message.getConversationType() != ConversationType.PRIVATE) {
            return;
        }

        // Compares the time since the last recorded message with 300,000 ms (five minutes). For
        // example, a stored value of 1,000,000 and a current time of 1,250,000 give a gap of
        // 250,000, so no dialog appears. A current time of 1,400,000 gives a gap of 400,000, so
        // the dialog is created.
        long lastMsgTime = AppPreferences.getLong("message_dialog");
        long now = System.currentTimeMillis();
        if (now - lastMsgTime > 5 * 60 * 1000) {
            // Tapping the dialog opens a private chat with the sender, using an empty title, and
            // dismisses the dialog.
            BaseDialogFragment dialog = DialogUtils.createChatMessageDialog(getActivity(), message, new DialogFragment.OnDialogListener() {
                @Override
                public void onItemClick(DialogFragment<?> dialogFragment, int which) {
                    openChatFragment(message.getSenderUserId(), "", message.getConversationType());
                    dialogFragment.dismiss();
                }
            });

            // Shows the dialog right away only when the dialog stack is empty. Otherwise it queues
            // the dialog at priorityLevel3 so it does not cover a dialog already showing.
            if (DialogStackUtils.getInstance().getDialogCount() == 0) {
                dialog.show(this);
            } else {
                DialogStackUtils.getInstance().addDialog(DialogStackUtils.priorityLevel3, dialog);
            }
        }

        // The timestamp is rewritten for every private message that passes the first three checks,
        // whether or not a dialog appeared. So a steady stream of messages less than five minutes
        // apart keeps every later one from popping up.
        AppPreferences.putLong("message_dialog", System.currentTimeMillis());
    }
}
