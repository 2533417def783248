// Stand-in for RongCloud IM written for this project: the IM client. It keeps conversations and
// messages in memory and, when the system property "marriage.api.host" names the app's API server,
// connects, sends and receives through the server's relay (/v1/im/connect, /v1/im/send and
// /v1/im/fetch, polled about once a second); without it, connect succeeds locally with the token
// as the user id and sent messages stay in the local store.
package io.rong.imlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.UnknownMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    public static final String HOST_PROPERTY = "marriage.api.host";

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static Handler mainHandler;
    private static ConnectionStatusListener connectionStatusListener;
    private static ReadReceiptListener readReceiptListener;
    private static OnReceiveMessageListener onReceiveMessageListener;
    private static final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private static final List<OnReceiveMessageListener> arrivalListeners = new CopyOnWriteArrayList<>();
    private static final List<Runnable> resetHooks = new CopyOnWriteArrayList<>();
    private static Application application;
    private static volatile int startedActivities;
    private static java.lang.reflect.Method currentApplication;

    static {
        messageTypes.put("RC:TxtMsg", TextMessage.class);
        messageTypes.put("RC:ImgMsg", ImageMessage.class);
        messageTypes.put("RC:HQVCMsg", HQVoiceMessage.class);
    }

    private final Object lock = new Object();
    /**
     * Conversations and messages live only in these maps, so they are lost when the process ends.
     * The kit keeps them in a local database across restarts.
     */
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Set<String> knownUids = new HashSet<>();
    private int nextMessageId = 1;

    private Session session;

    public static RongIMClient getInstance() {
        checkApplication();
        return INSTANCE;
    }

    /** The running application, or null before it is known. */
    public static Context getApplicationContext() {
        checkApplication();
        return application;
    }

    /** Whether an activity of the app is started (on screen). */
    public static boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** Counts the started activities of one application. */
    private static class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        private final Application owner;

        ActivityCounter(Application owner) {
            this.owner = owner;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (owner == application) {
                startedActivities++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (owner == application) {
                startedActivities = Math.max(0, startedActivities - 1);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Runs when a new application starts in this process (the host starts one per run). */
    public static void addResetHook(Runnable hook) {
        resetHooks.add(hook);
    }

    /** On a new application, forgets the last one's session, store and listeners. */
    public static void checkApplication() {
        // On a second Application in the same process, this stub drops the session, the store, the
        // three app listeners and the remembered user, then runs the reset hooks. The kit's stored
        // data would survive such a restart. The first Application seen only starts the activity
        // counting.
        Object current = null;
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            current = currentApplication.invoke(null);
        } catch (Exception ignored) {
        }
        synchronized (RongIMClient.class) {
            if (!(current instanceof Application) || current == application) {
                return;
            }
            boolean first = application == null;
            application = (Application) current;
            startedActivities = 0;
            application.registerActivityLifecycleCallbacks(new ActivityCounter(application));
            if (first) {
                return;
            }
        }
        INSTANCE.logout();
        synchronized (INSTANCE.lock) {
            INSTANCE.clearStore();
            INSTANCE.lastUserId = null;
        }
        connectionStatusListener = null;
        readReceiptListener = null;
        onReceiveMessageListener = null;
        for (Runnable hook : resetHooks) {
            hook.run();
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The server refused the token: a new one must be fetched. */
        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        /**
         * Apart from UNKNOWN at -1, these numbers belong to this stub and are not the codes the
         * kit reports.
         */
        PARAMETER_ERROR(1, "parameter error"),
        NOT_CONNECTED(2, "not connected"),
        NETWORK_ERROR(3, "network error"),
        SERVER_ERROR(4, "server error"),
        UNKNOWN(-1, "unknown");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTING,
            CONNECTED,
            NETWORK_UNAVAILABLE,
            TOKEN_INCORRECT,
            DISCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch are still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);

        void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId);

        void onMessageReceiptResponse(Conversation.ConversationType type, String targetId, String messageUId,
                                      HashMap<String, Long> respondUserIdList);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        checkApplication();
        connectionStatusListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        checkApplication();
        // The listener is only stored, and nothing in this client calls it. The kit calls it when
        // read receipts and receipt requests arrive.
        readReceiptListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        checkApplication();
        onReceiveMessageListener = listener;
    }

    /** Called on the main thread after any change to the stored conversations and messages. */
    public static void addOnChangedListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public static void removeOnChangedListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Told of each received message on the main thread, before the app's receive listener. */
    public static void addArrivalListener(OnReceiveMessageListener listener) {
        arrivalListeners.add(listener);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        checkApplication();
        String objectName = Message.objectNameOf(type);
        // A class without @MessageTag gets an IllegalArgumentException here. The kit's
        // registerMessageType declares AnnotationNotFoundException for this case.
        if (objectName == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        synchronized (messageTypes) {
            messageTypes.put(objectName, type);
        }
    }

    /** Builds the content of the registered type for objectName, or an UnknownMessage. */
    public static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (messageTypes) {
            type = messageTypes.get(objectName);
        }
        if (type != null) {
            try {
                return type.getConstructor(byte[].class).newInstance((Object) data);
            } catch (Exception e) {
                Log.e(TAG, "decode " + objectName + ": " + e);
            }
        }
        return new UnknownMessage(data);
    }

    static int flagOf(MessageContent content) {
        if (content instanceof UnknownMessage) {
            return MessageTag.ISPERSISTED;
        }
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISPERSISTED : tag.flag();
    }

    private static boolean isCounted(MessageContent content) {
        return (flagOf(content) & MessageTag.ISCOUNTED & ~MessageTag.ISPERSISTED) != 0;
    }

    private static boolean isPersisted(MessageContent content) {
        return (flagOf(content) & MessageTag.ISPERSISTED) != 0;
    }

    // ---- connection ----

    public static void connect(final String token, final ConnectCallback callback) {
        checkApplication();
        INSTANCE.doConnect(token, callback);
    }

    private void doConnect(final String token, final ConnectCallback callback) {
        final String host = System.getProperty(HOST_PROPERTY);
        final Session next = new Session(token, host);
        Session previous;
        synchronized (lock) {
            previous = session;
            session = next;
        }
        if (previous != null) {
            previous.running = false;
        }
        notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        if (TextUtils.isEmpty(host)) {
            post(new Runnable() {
                @Override
                public void run() {
                    onConnected(next, token, callback);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("token", token);
                final JSONObject reply;
                try {
                    reply = next.call("/v1/im/connect", params);
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            failConnect(next, callback, false);
                        }
                    });
                    return;
                }
                JSONObject data = reply.optJSONObject("data");
                final String userId = data == null ? null : data.optString("userId", null);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.optInt("code", -1) != 0 || TextUtils.isEmpty(userId)) {
                            failConnect(next, callback, true);
                        } else {
                            onConnected(next, userId, callback);
                        }
                    }
                });
            }
        }, "rong-connect").start();
    }

    private void failConnect(Session s, ConnectCallback callback, boolean tokenRefused) {
        synchronized (lock) {
            if (session == s) {
                session = null;
            }
        }
        s.running = false;
        if (tokenRefused) {
            notifyStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) {
                callback.onTokenIncorrect();
            }
        } else {
            notifyStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            if (callback != null) {
                callback.onError(ErrorCode.NETWORK_ERROR);
            }
        }
    }

    private void onConnected(Session s, String userId, ConnectCallback callback) {
        synchronized (lock) {
            if (session != s) {
                return;
            }
            if (lastUserId != null && !lastUserId.equals(userId)) {
                clearStore();
            }
            lastUserId = userId;
            s.userId = userId;
            s.connected = true;
            if (s.host != null) {
                s.since = userId.equals(lastFetchUserId) ? lastSince : 0;
            }
        }
        if (s.host != null) {
            s.startPolling();
        }
        if (callback != null) {
            callback.onSuccess(userId);
        }
        notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        notifyChanged();
    }

    private String lastUserId;
    private String lastFetchUserId;
    private long lastSince;

    private void clearStore() {
        conversations.clear();
        messages.clear();
        knownUids.clear();
        lastSince = 0;
        lastFetchUserId = null;
    }

    public String getCurrentUserId() {
        Session s = session;
        return s == null ? lastUserId : s.userId;
    }

    public boolean isConnected() {
        Session s = session;
        return s != null && s.connected;
    }

    /** Ends the session: no more polling, and sends fail until the next connect. */
    public void logout() {
        Session s;
        synchronized (lock) {
            s = session;
            session = null;
        }
        if (s != null) {
            s.running = false;
            s.connected = false;
            notifyStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public void disconnect() {
        // Here disconnect does exactly what logout does. In the kit, disconnect still lets push
        // notifications arrive, while logout stops them.
        logout();
    }

    private static void notifyStatus(final ConnectionStatusListener.ConnectionStatus status) {
        post(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener listener = connectionStatusListener;
                if (listener != null) {
                    listener.onChanged(status);
                }
            }
        });
    }

    // ---- sending ----

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here. The kit uses them for the push notification
        // shown to an offline receiver.
        final Session s = session;
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        message.setReceivedTime(message.getSentTime());
        if (s != null) {
            message.setSenderUserId(s.userId);
        }
        if (isPersisted(message.getContent())) {
            synchronized (lock) {
                store(message, false);
            }
            notifyChanged();
        }
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                }
            });
        }
        final byte[] encoded = message.getContent() == null ? null : message.getContent().encode();
        if (s == null || !s.connected || encoded == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId())) {
            finishSend(message, null, null, s == null || !s.connected ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        if (s.host == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    finishSend(message, "local-" + message.getMessageId() + "-" + message.getSentTime(), null, null, callback);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("token", s.token);
                params.put("targetId", message.getTargetId());
                params.put("conversationType", String.valueOf(message.getConversationType().getValue()));
                params.put("objectName", message.getObjectName());
                params.put("content", new String(encoded, StandardCharsets.UTF_8));
                JSONObject reply = null;
                try {
                    reply = s.call("/v1/im/send", params);
                } catch (IOException e) {
                    Log.e(TAG, "send: " + e);
                }
                final JSONObject data = reply == null ? null : reply.optJSONObject("data");
                final ErrorCode error = reply == null ? ErrorCode.NETWORK_ERROR
                        : reply.optInt("code", -1) != 0 ? ErrorCode.SERVER_ERROR : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null || data == null) {
                            finishSend(message, null, null, error == null ? ErrorCode.SERVER_ERROR : error, callback);
                        } else {
                            if (data.has("sentTime")) {
                                message.setSentTime(data.optLong("sentTime"));
                            }
                            finishSend(message, data.optString("uid", null), data.optString("senderUserId", null), null, callback);
                        }
                    }
                });
            }
        }, "rong-send").start();
    }

    private void finishSend(final Message message, String uid, String senderUserId, final ErrorCode error,
                            final IRongCallback.ISendMessageCallback callback) {
        synchronized (lock) {
            if (uid != null) {
                message.setUId(uid);
                knownUids.add(uid);
            }
            if (!TextUtils.isEmpty(senderUserId)) {
                message.setSenderUserId(senderUserId);
            }
            message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        }
        notifyChanged();
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callback.onSuccess(message);
                    } else {
                        callback.onError(message, error);
                    }
                }
            });
        }
    }

    // ---- receiving ----

    private void deliver(Session s, JSONArray items) {
        final List<Message> received = new ArrayList<>();
        synchronized (lock) {
            if (session != s) {
                return;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String uid = item.optString("uid", null);
                if (uid != null && knownUids.contains(uid)) {
                    continue;
                }
                Message message = new Message();
                String sender = item.optString("senderUserId", null);
                Conversation.ConversationType type = Conversation.ConversationType.fromValue(item.optInt("conversationType", 1));
                boolean mine = sender != null && sender.equals(s.userId);
                message.setConversationType(type);
                message.setTargetId(type == Conversation.ConversationType.PRIVATE && !mine ? sender : item.optString("targetId", null));
                message.setSenderUserId(sender);
                message.setUId(uid);
                message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                message.setSentStatus(Message.SentStatus.SENT);
                message.setSentTime(item.optLong("sentTime", System.currentTimeMillis()));
                message.setReceivedTime(System.currentTimeMillis());
                String objectName = item.optString("objectName", null);
                message.setObjectName(objectName);
                message.setContent(decode(objectName, item.optString("content", "{}").getBytes(StandardCharsets.UTF_8)));
                if (uid != null) {
                    knownUids.add(uid);
                }
                if (isPersisted(message.getContent())) {
                    store(message, !mine && isCounted(message.getContent()));
                }
                received.add(message);
            }
        }
        if (received.isEmpty()) {
            return;
        }
        notifyChanged();
        for (int i = 0; i < received.size(); i++) {
            Message message = received.get(i);
            int left = received.size() - 1 - i;
            for (OnReceiveMessageListener listener : arrivalListeners) {
                listener.onReceived(message, left);
            }
            OnReceiveMessageListener listener = onReceiveMessageListener;
            if (listener != null) {
                listener.onReceived(message, left);
            }
        }
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      final ResultCallback<Message> callback) {
        final Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setReceivedStatus(receivedStatus);
        message.setSentTime(System.currentTimeMillis());
        message.setReceivedTime(message.getSentTime());
        synchronized (lock) {
            store(message, isCounted(content) && (receivedStatus == null || !receivedStatus.isRead()));
        }
        notifyChanged();
        succeed(callback, message);
    }

    /** Adds the message to its conversation (called under the lock). */
    private void store(Message message, boolean countUnread) {
        Conversation conversation = obtainConversation(message.getConversationType(), message.getTargetId());
        message.setMessageId(nextMessageId++);
        List<Message> list = messages.get(key(message.getConversationType(), message.getTargetId()));
        list.add(message);
        conversation.setLatestMessage(message);
        if (countUnread) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
    }

    private Conversation obtainConversation(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
            messages.put(key, new ArrayList<Message>());
        }
        return conversation;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    // ---- the store ----

    /** The conversations of the given types (all when none are given): pinned first, then newest first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<Conversation> list = new ArrayList<>();
        synchronized (lock) {
            for (Conversation conversation : conversations.values()) {
                if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
                    list.add(conversation);
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    /** The conversation, or null when there is none. */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        synchronized (lock) {
            return conversations.get(key(type, targetId));
        }
    }

    /** The conversation's messages, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        synchronized (lock) {
            List<Message> list = messages.get(key(type, targetId));
            return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
        }
    }

    /** The newest count messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        List<Message> list = getMessages(type, targetId);
        Collections.reverse(list);
        succeed(callback, list.size() > count ? new ArrayList<>(list.subList(0, count)) : list);
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList(types)) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean changed = false;
        synchronized (lock) {
            Conversation conversation = conversations.get(key(type, targetId));
            if (conversation != null && conversation.getUnreadMessageCount() != 0) {
                conversation.setUnreadMessageCount(0);
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
        succeed(callback, true);
    }

    /** Deletes the conversation with its messages. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        // The conversation's messages are deleted along with it here. The kit's removeConversation
        // removes only the conversation from the list and leaves its messages stored.
        synchronized (lock) {
            conversations.remove(key(type, targetId));
            messages.remove(key(type, targetId));
        }
        notifyChanged();
        succeed(callback, true);
    }

    /** Deletes the conversation's messages; the conversation stays, read. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (lock) {
            Conversation conversation = conversations.get(key(type, targetId));
            if (conversation != null) {
                messages.get(key(type, targetId)).clear();
                conversation.setLatestMessage(null);
                conversation.setUnreadMessageCount(0);
            }
        }
        notifyChanged();
        succeed(callback, true);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                     ResultCallback<Boolean> callback) {
        if (type == null || TextUtils.isEmpty(targetId)) {
            fail(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        synchronized (lock) {
            obtainConversation(type, targetId).setTop(top);
        }
        notifyChanged();
        succeed(callback, true);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation conversation = getConversation(type, targetId);
        succeed(callback, conversation == null ? Conversation.ConversationNotificationStatus.NOTIFY
                : conversation.getNotificationStatus());
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (type == null || TextUtils.isEmpty(targetId) || status == null) {
            fail(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        synchronized (lock) {
            obtainConversation(type, targetId).setNotificationStatus(status);
        }
        notifyChanged();
        succeed(callback, status);
    }

    // ---- threads ----

    private static <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(value);
                }
            });
        }
    }

    private static void fail(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code);
                }
            });
        }
    }

    /** Tells the change listeners on the main thread. */
    public static void notifyChanged() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Runnable listener : changeListeners) {
                    listener.run();
                }
            }
        });
    }

    private static synchronized Handler handler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable runnable) {
        handler().post(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** One connection: the token, the user it stands for, and the relay's poll loop. */
    private class Session {
        final String token;
        final String host;
        volatile String userId;
        volatile boolean connected;
        volatile boolean running = true;
        long since;

        Session(String token, String host) {
            this.token = token;
            this.host = TextUtils.isEmpty(host) ? null : host;
        }

        void startPolling() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean reachable = true;
                    while (running) {
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("token", token);
                        synchronized (lock) {
                            params.put("since", String.valueOf(since));
                        }
                        try {
                            JSONObject reply = call("/v1/im/fetch", params);
                            final JSONArray data = reply.optJSONArray("data");
                            if (!reachable) {
                                reachable = true;
                                notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                            }
                            if (reply.optInt("code", -1) == 0 && data != null && data.length() > 0) {
                                synchronized (lock) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject item = data.optJSONObject(i);
                                        since = Math.max(since, item == null ? 0 : item.optLong("seq"));
                                    }
                                    if (session == Session.this) {
                                        lastFetchUserId = userId;
                                        lastSince = since;
                                    }
                                }
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        deliver(Session.this, data);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            if (reachable) {
                                reachable = false;
                                notifyStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "rong-fetch");
            thread.setDaemon(true);
            thread.start();
        }

        /** POSTs the form to the relay and returns its JSON envelope. */
        JSONObject call(String path, Map<String, String> params) throws IOException {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in == null) {
                    throw new IOException("HTTP " + status);
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                try {
                    return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new IOException("HTTP " + status + ": no JSON reply");
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
