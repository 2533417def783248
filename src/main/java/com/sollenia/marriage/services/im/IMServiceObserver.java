package com.sollenia.marriage.services.im;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes IM events to its listeners in the order they were added. Message and connection events go
 * to listeners; the user-list event goes to userListListeners.
 */
public class IMServiceObserver {
    private List<OnIMMessageListener> listeners = new ArrayList<OnIMMessageListener>();
    private List<OnUserListListener> userListListeners = new ArrayList<OnUserListListener>();

    /**
     * Duplicates are kept, so a listener added twice receives every event twice.
     */
    public void addListener(OnIMMessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes only the first occurrence.
     */
    public void removeListener(OnIMMessageListener listener) {
        listeners.remove(listener);
    }

    public void notifyConnected(String userId) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onConnected(userId);
        }
    }

    public void notifyError(RongIMClient.ErrorCode errorCode) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onError(errorCode);
        }
    }

    public void notifySent(Message message, RongIM.SentMessageErrorCode errorCode) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSent(message, errorCode);
        }
    }

    public void notifyConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onConnectionStatusChanged(connectionStatus);
        }
    }

    /**
     * left is passed on unchanged from RongIM's receive callback.
     */
    public void notifyReceived(Message message, int left) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReceived(message, left);
        }
    }

    public void notifyUnreadCount(int count) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUnreadCountChanged(count);
        }
    }

    public void notifyUserListLoaded() {
        for (int i = 0; i < userListListeners.size(); i++) {
            userListListeners.get(i).onLoaded();
        }
    }
}
