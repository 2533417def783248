/*
 * Bridges the app to the RongIM SDK. connect fetches a RongIM token from the app server, connects
 * on the UI thread, and on success registers SDK listeners that forward events to one
 * IMServiceObserver. Connect errors retry with the stored token, and a rejected token restarts the
 * whole fetch; both paths share retryCount. User profiles are fetched from the app server into two
 * maps, one for single detail lookups and one for message-list items, each locked on the map
 * itself, and sent messages are mirrored to the server.
 */
package com.sollenia.marriage.services.im;

import android.net.Uri;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.bean.MsgUserItem;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineRcTokenInfo;
import com.sollenia.marriage.bean.OnlineUserMsgListInfo;
import com.sollenia.marriage.im.GiftMessage;
import com.sollenia.marriage.im.InviteMessage;
import com.sollenia.marriage.im.JJExtensionModule;
import com.sollenia.marriage.im.NoticeMessage;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.utils.OnlineService;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IMServiceImp implements IMService {
    /**
     * Last profile the user info provider built for the logged-in user; it is rebuilt on every
     * lookup of that id.
     */
    private UserInfo userInfo;
    private IMServiceObserver observer = new IMServiceObserver();
    /**
     * Message-list entries keyed by the userId the server returns; written only by loadUserInfos,
     * read by getMsgUserItem, always under a lock on this map.
     */
    private HashMap<String, MsgUserItem> msgUserItems = new HashMap<String, MsgUserItem>();
    /**
     * Detailed profiles filled by loadUserInfo and read through getUserInfo; the provider below
     * treats a miss here as the signal to fetch.
     */
    private HashMap<String, OnlineMarryUserDetailInfo> userInfoCache = new HashMap<String, OnlineMarryUserDetailInfo>();

    /**
     * RongIM user id and token from the last available getRcToken response; retryConnect reuses
     * rongToken without fetching again.
     */
    String userId;
    String rongToken;
    /**
     * Attempt counter shared by retryConnect and scheduleReconnect. Each failure increments it and
     * retries while it stays below 4, so three retries follow a first failure; the fourth failure
     * resets it to 0 and stops. Only a successful connect started by connect also resets it.
     */
    int retryCount = 0;

    /**
     * True only after a connect callback reports success; cleared on connect error and in logout.
     */
    boolean connected;

    @Override
    public OnlineMarryUserDetailInfo getUserInfo(String userId) {
        synchronized (userInfoCache) {
            return userInfoCache.get(userId);
        }
    }

    @Override
    public void init() {
        initExtensions();
    }

    @Override
    public void releaseAll() {
        RongIM.getInstance().setSendMessageListener(null);
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unreadObserver);
    }

    private void initExtensions() {
        this.replaceExtensionModule();
    }

    /**
     * Called from the success callbacks of connect and connectRong, after the SDK reports a
     * connection and before connected is set; loginService supplies the logged-in user's profile.
     */
    final void registerRongListeners() {
        final LoginService loginService = (LoginService) BaseApp.getContext().getSystemService("login_srv");

        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String s) {
                // The logged-in user is answered from the login data; any other user from the
                // profile cache, or, the first time, from user/userDetail into RongIM's cache.
                if (TextUtils.equals(s, userId)) {
                    // Built from the login service's current user on every call, so a changed
                    // nickname or head photo shows up without any cache.
                    userInfo = new UserInfo(userId, loginService.getCurrentUser().nickname, Uri.parse(loginService.getCurrentUser().headPhoto));
                    return userInfo;
                }
                if (IMServiceImp.this.getUserInfo(s) == null) {
                    // Returning null leaves RongIM without a profile for now; once loadUserInfo
                    // has cached the detail, onLoaded pushes it into RongIM's cache. onLoaded runs
                    // only after a successful put, so info is present there; if the fetch fails,
                    // nothing is pushed and the next lookup fetches again.
                    loadUserInfo(s, new OnUserListListener() {
                        @Override
                        public void onLoaded() {
                            OnlineMarryUserDetailInfo info = IMServiceImp.this.getUserInfo(s);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(s, info.nickName, Uri.parse(info.headPhoto)));
                        }
                    });
                    return null;
                }
                OnlineMarryUserDetailInfo info = IMServiceImp.this.getUserInfo(s);
                return new UserInfo(s, info.nickName, Uri.parse(info.headPhoto));
            }
        }, true);

        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                getObserver().notifyConnectionStatus(connectionStatus);
            }
        });

        // Every received message goes to the observer along with the SDK's count argument; the
        // listener returns false and does nothing else.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                getObserver().notifyReceived(message, i);
                return false;
            }
        });

        RongIMClient.setReadReceiptListener(new RongIMClient.ReadReceiptListener() {
            @Override
            public void onReadReceiptReceived(Message message) {

            }

            @Override
            public void onMessageReceiptRequest(Conversation.ConversationType conversationType, String s, String s1) {

            }

            @Override
            public void onMessageReceiptResponse(Conversation.ConversationType conversationType, String s, String s1, HashMap<String, Long> hashMap) {

            }
        });

        // Unread counts are tracked only for private and system conversations; releaseAll removes
        // this same observer.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unreadObserver,
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM);
    }

    /**
     * Used after a connect error: retries the stored rongToken through connectRong, 1 s later on
     * the UI thread, while fewer than four attempts have been counted.
     */
    final void retryConnect() {
        retryCount++;

        if (retryCount < 4) {
            connectRong(this.rongToken);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Maps a RongIM object name to the server's messageType code: text 1, HQ voice 2, image 3, the
     * app's gift, invite and notice types 4 to 6, and anything else 0. For example, "RC:ImgMsg"
     * yields "3".
     */
    private String getMessageTypeCode(String objectName) {
        if (TextUtils.equals(objectName, "RC:TxtMsg")) {
            return "1";
        } else if (TextUtils.equals(objectName, "RC:HQVCMsg")) {
            return "2";
        } else if (TextUtils.equals(objectName, "RC:ImgMsg")) {
            return "3";
        } else if (TextUtils.equals(objectName, "RC:JJGiftMsg")) {
            return "4";
        } else if (TextUtils.equals(objectName, "RC:JJInviteMsg")) {
            return "5";
        } else if (TextUtils.equals(objectName, "RC:JJNoticeMsg")) {
            return "6";
        } else {
            return "0";
        }
    }

    /**
     * Used when RongIM rejects the token. After 1 s it reruns connect with the given value, which
     * fetches a new token; connect adds its own 1 s delay, so about 2 s pass in all. It counts
     * against the same retryCount as retryConnect.
     */
    final void scheduleReconnect(final String userId) {
        retryCount++;

        if (retryCount < 4) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect(userId);
                }
            }, 1000);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Forwards unread totals to the observer; it is kept in a field so releaseAll can remove the
     * same instance it added.
     */
    IUnReadMessageObserver unreadObserver = new IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int i) {
            getObserver().notifyUnreadCount(i);
        }
    };

    /**
     * Swaps the first DefaultExtensionModule RongIM has registered for a JJExtensionModule. If the
     * list is null or holds no default module, nothing is registered.
     */
    public void replaceExtensionModule() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new JJExtensionModule());
            }
        }
    }

    @Override
    public void connect(final String userId) {
        ((IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network")).postDelayed(new Runnable() {
            @Override
            public void run() {
                // load token
                final String url = OnlineService.buildUrl("message/getRcToken");
                ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
                pairs.add(new KeyValuePair("token", userId));

                DataAcquirer<OnlineRcTokenInfo> acquirer = new DataAcquirer<OnlineRcTokenInfo>();
                OnlineRcTokenInfo info = acquirer.post(url, pairs, new OnlineRcTokenInfo());
                if (info != null && info.isAvailable()) {
                    // save rc token;
                    IMServiceImp.this.userId = info.userId;
                    IMServiceImp.this.rongToken = info.token;

                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Voice is set to high quality before connecting, which matches the
                            // RC:HQVCMsg type that getMessageContent and getMessageDuration
                            // handle.
                            RongIM.getInstance().setVoiceMessageType(RongIM.VoiceMessageType.HighQuality);

                            RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    // Listeners are registered only once the SDK reports success,
                                    // and the observer hears of the connection before connected
                                    // turns true.
                                    registerRongListeners();
                                    getObserver().notifyConnected(s);
                                    connected = true;
                                    retryCount = 0;
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    getObserver().notifyError(errorCode);
                                    connected = false;
                                    retryConnect();
                                }

                                @Override
                                public void onTokenIncorrect() {
                                    // token 无效
                                    scheduleReconnect(userId);
                                }
                            });
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Reconnects with an already fetched token 1 s later on the UI thread. Unlike connect, an
     * incorrect token here ends the attempt without any further retry.
     */
    private void connectRong(final String token) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String s) {
                        registerRongListeners();
                        getObserver().notifyConnected(s);
                        connected = true;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        getObserver().notifyError(errorCode);
                        connected = false;
                        retryConnect();
                    }

                    @Override
                    public void onTokenIncorrect() {
                        // token 无效
                    }
                });
            }
        }, 1000);
    }

    /**
     * Extracts the text sent to the server: the body for text, gift, invite and notice messages,
     * the media URL for voice and image messages, and null for any other type. Each cast relies on
     * the content class matching the object name.
     */
    private String getMessageContent(Message message) {
        if (TextUtils.equals(message.getObjectName(), "RC:TxtMsg")) {
            TextMessage content = (TextMessage)message.getContent();
            return content.getContent();
        } else if (TextUtils.equals(message.getObjectName(), "RC:HQVCMsg")) {
            HQVoiceMessage content = (HQVoiceMessage)message.getContent();
            return content.getMediaUrl().toString();
        } else if (TextUtils.equals(message.getObjectName(), "RC:ImgMsg")) {
            ImageMessage content = (ImageMessage)message.getContent();
            return content.getMediaUrl().toString();
        } else if (TextUtils.equals(message.getObjectName(), "RC:JJGiftMsg")) {
            GiftMessage content = (GiftMessage)message.getContent();
            return content.getContent();
        } else if (TextUtils.equals(message.getObjectName(), "RC:JJInviteMsg")) {
            InviteMessage content = (InviteMessage)message.getContent();
            return content.getContent();
        } else if (TextUtils.equals(message.getObjectName(), "RC:JJNoticeMsg")) {
            NoticeMessage content = (NoticeMessage)message.getContent();
            return content.getContent();
        }

        return null;
    }

    /**
     * Returns the duration as a decimal string, only for HQ voice messages. It returns null
     * otherwise, and sendMessage then leaves out the duration pair.
     */
    private String getMessageDuration(Message message) {
        if (TextUtils.equals(message.getObjectName(), "RC:HQVCMsg")) {
            HQVoiceMessage content = (HQVoiceMessage)message.getContent();
            return String.valueOf(content.getDuration());
        }

        return null;
    }

    @Override
    public void sendMessage(final Message message) {
        ((IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network")).post(new Runnable() {
            @Override
            public void run() {
                final String url = OnlineService.buildUrl("message/sendMessage");
                ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
                pairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                pairs.add(new KeyValuePair("toUserId", message.getTargetId()));
                pairs.add(new KeyValuePair("messageType", getMessageTypeCode(message.getObjectName())));
                pairs.add(new KeyValuePair("message", getMessageContent(message)));

                if (TextUtils.isEmpty(getMessageDuration(message)) == false) {
                    pairs.add(new KeyValuePair("duration", getMessageDuration(message)));
                }

                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                acquirer.post(url, pairs, new BaseObject());
            }
        });
    }

    @Override
    public void logout() {
        // Cleared before the SDK logout, so isConnected reads false at once.
        connected = false;
        RongIM.getInstance().logout();
    }

    @Override
    public IMServiceObserver getObserver() {
        return observer;
    }

    @Override
    public MsgUserItem getMsgUserItem(String userId) {
        synchronized (msgUserItems) {
            return msgUserItems.get(userId);
        }
    }

    @Override
    public void loadUserInfo(final String userId, final OnUserListListener listener) {
        if (getUserInfo(userId) != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            });
            return;
        }

        ((IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network")).post(new Runnable() {
            @Override
            public void run() {
                final String url = OnlineService.buildUrl("user/userDetail");
                ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
                pairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                pairs.add(new KeyValuePair("userId", userId));

                DataAcquirer<OnlineMarryUserDetailInfo> acquirer = new DataAcquirer<OnlineMarryUserDetailInfo>();
                OnlineMarryUserDetailInfo info = acquirer.post(url, pairs, new OnlineMarryUserDetailInfo());
                if (info != null && info.isAvailable()) {
                    synchronized (userInfoCache) {
                        userInfoCache.put(userId, info);
                    }

                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadUserInfos(final List<String> userIds, final OnUserListListener listener) {
        // check local first
        final List<String> uncachedUserIds = new ArrayList<String>();
        synchronized (msgUserItems) {
            for (int i = 0; i < userIds.size(); i++) {
                if (msgUserItems.containsKey(userIds.get(i)) == false) {
                    uncachedUserIds.add(userIds.get(i));
                }
            }
        }

        if (uncachedUserIds.size() == 0) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded();
                    }

                    getObserver().notifyUserListLoaded();
                }
            });

            return;
        }

        // load from server
        ((IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network")).post(new Runnable() {
            @Override
            public void run() {
                final String url = OnlineService.buildUrl("user/getUserList");
                ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
                pairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                // Arrays.toString yields bracketed ids separated by a comma and a space, for
                // example "[3, 8]".
                pairs.add(new KeyValuePair("userIds", Arrays.toString(uncachedUserIds.toArray())));

                DataAcquirer<OnlineUserMsgListInfo> acquirer = new DataAcquirer<OnlineUserMsgListInfo>();
                OnlineUserMsgListInfo info = acquirer.post(url, pairs, new OnlineUserMsgListInfo());
                if (info != null && info.isAvailable()) {
                    List<MsgUserItem> items = info.userItems;
                    // Each returned item is keyed by its own userId, so an id the server leaves
                    // out stays uncached and is requested again next time. RongIM's cache is
                    // refreshed from this worker thread.
                    for (int i = 0; i < items.size(); i++) {
                        synchronized (msgUserItems) {
                            msgUserItems.put(items.get(i).userId, items.get(i));
                        }

                        // tell rong im to refresh user info
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(items.get(i).userId, items.get(i).nickName, Uri.parse(items.get(i).headPhoto)));
                    }

                    // The listener and observer are notified only when the list request succeeds.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded();
                            }

                            getObserver().notifyUserListLoaded();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

}
