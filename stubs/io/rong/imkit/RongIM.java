// Stand-in for RongCloud IM written for this project: the IM kit's entry point. It hands the
// client's work to RongIMClient and keeps what the screens need: the message providers, the user
// info provider, the click, send and unread listeners. While the app has no started activity, a
// received message of a notifying conversation is broadcast to the app's PushMessageReceiver.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static volatile ConversationClickListener conversationClickListener;
    private static volatile ConversationListBehaviorListener conversationListBehaviorListener;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new ConcurrentHashMap<>();
    private final IContainerItemProvider.MessageProvider unknownProvider = new UnknownMessageItemProvider();
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new HashMap<>();
    private final Map<IUnReadMessageObserver, Integer> unreadCounts = new HashMap<>();
    private volatile OnSendMessageListener sendMessageListener;
    private VoiceMessageType voiceMessageType = VoiceMessageType.Ordinary;

    public enum VoiceMessageType {
        Ordinary,
        HighQuality
    }

    public enum SentMessageErrorCode {
        /**
         * The SDK's enum has further codes for specific send failures. This stub has only UNKNOWN,
         * which the onError callback in sendMessage reports for every error code.
         */
        UNKNOWN
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        /** Returns the message to send, or null to cancel it. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    private RongIM() {
        templates.put(TextMessage.class, new TextMessageItemProvider());
        templates.put(ImageMessage.class, new ImageMessageItemProvider());
        templates.put(HQVoiceMessage.class, new VoiceMessageItemProvider());
        RongIMClient.addOnChangedListener(new Runnable() {
            @Override
            public void run() {
                notifyUnreadObservers(false);
            }
        });
        RongIMClient.addResetHook(new Runnable() {
            @Override
            public void run() {
                synchronized (unreadObservers) {
                    unreadObservers.clear();
                    unreadCounts.clear();
                }
                sendMessageListener = null;
                conversationClickListener = null;
                conversationListBehaviorListener = null;
            }
        });
        RongIMClient.addArrivalListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                pushIfInBackground(message);
                return false;
            }
        });
    }

    public static RongIM getInstance() {
        RongIMClient.checkApplication();
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongIMClient.checkApplication();
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        RongIMClient.checkApplication();
        conversationClickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongIMClient.checkApplication();
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** Registers the provider under its @ProviderTag content type. */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /** The provider that draws the content type; unregistered types get a plain text row. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider provider = type == null ? null : templates.get(type);
        return provider == null ? unknownProvider : provider;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** Runs the send listener's onSend first (null cancels), then sends and reports to onSent. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message);
                }
                OnSendMessageListener listener = sendMessageListener;
                if (listener != null) {
                    listener.onSent(message, null);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
                OnSendMessageListener listener = sendMessageListener;
                if (listener != null) {
                    listener.onSent(message, SentMessageErrorCode.UNKNOWN);
                }
            }
        });
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, top, callback);
    }

    /** Opens rong://<package>/conversationlist?<type>=<aggregate>… when an activity of the app handles it. */
    public void startConversationList(Context context, Map<String, Boolean> types) {
        if (context == null) {
            return;
        }
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist");
        if (types != null) {
            for (Map.Entry<String, Boolean> entry : types.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        startIfHandled(context, new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /** Opens rong://<package>/conversation/<type>?targetId=…&title=… when an activity of the app handles it. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title == null ? "" : title).build();
        startIfHandled(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void startIfHandled(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        // When no activity of the app handles the intent, this stub returns silently. The SDK
        // starts the conversation intent without this check.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    /** Tells the observer the unread total of the types now and after each change. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        if (observer == null) {
            return;
        }
        synchronized (unreadObservers) {
            unreadObservers.put(observer, types);
            unreadCounts.remove(observer);
        }
        RongIMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                notifyUnreadObservers(false);
            }
        });
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        synchronized (unreadObservers) {
            unreadObservers.remove(observer);
            unreadCounts.remove(observer);
        }
    }

    private void notifyUnreadObservers(boolean always) {
        Map<IUnReadMessageObserver, Integer> changed = new HashMap<>();
        synchronized (unreadObservers) {
            for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : unreadObservers.entrySet()) {
                int count = RongIMClient.getInstance().getUnreadCount(entry.getValue());
                Integer last = unreadCounts.get(entry.getKey());
                if (always || last == null || last != count) {
                    unreadCounts.put(entry.getKey(), count);
                    changed.put(entry.getKey(), count);
                }
            }
        }
        for (Map.Entry<IUnReadMessageObserver, Integer> entry : changed.entrySet()) {
            entry.getKey().onCountChanged(entry.getValue());
        }
    }

    public void setVoiceMessageType(VoiceMessageType type) {
        // This stub only stores the type; its input bar records and sends an HQVoiceMessage
        // whatever is set. The SDK sends an ordinary VoiceMessage unless HighQuality is chosen.
        voiceMessageType = type;
    }

    public VoiceMessageType getVoiceMessageType() {
        return voiceMessageType;
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    // ---- push while in the background ----

    private void pushIfInBackground(Message message) {
        Context context = RongIMClient.getApplicationContext();
        if (context == null || RongIMClient.isAppInForeground() || message.getMessageDirection() != Message.MessageDirection.RECEIVE) {
            return;
        }
        MessageTag tag = message.getContent() == null ? null : message.getContent().getClass().getAnnotation(MessageTag.class);
        if (tag == null || (tag.flag() & MessageTag.ISCOUNTED & ~MessageTag.ISPERSISTED) == 0) {
            return;
        }
        Conversation conversation = RongIMClient.getInstance().getConversation(message.getConversationType(), message.getTargetId());
        if (conversation != null && conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            return;
        }
        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        IContainerItemProvider.MessageProvider provider = getMessageTemplate(message.getContent().getClass());
        @SuppressWarnings("unchecked")
        CharSequence summary = provider.getContentSummary(message.getContent());
        PushNotificationMessage push = new PushNotificationMessage(message.getUId(), message.getConversationType(),
                message.getTargetId(), message.getSenderUserId(), sender == null ? null : sender.getName(),
                message.getObjectName(), summary == null ? "" : summary.toString(), null);
        Intent intent = new Intent(PushMessageReceiver.ACTION_ARRIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, push);
        context.sendBroadcast(intent);
    }
}
