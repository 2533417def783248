/*
 * Fans out login-state and user-info events to registered listeners. State listeners live in a
 * CopyOnWriteArrayList, so a listener may add or remove listeners during notifyLogin or
 * notifyLogout without disturbing the loop; info listeners live in a plain ArrayList walked by
 * index. Adding a listener already present, by equals, is ignored.
 */
package com.sollenia.marriage.services.login;

import com.sollenia.marriage.bean.UserItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginServiceObserver {

    private List<UserStateChangeListener> stateListeners = new CopyOnWriteArrayList<>();
    private List<UserInfoChangeListener> infoListeners = new ArrayList<>();

    public void addStateListener(UserStateChangeListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(UserStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public void addInfoListener(UserInfoChangeListener listener) {
        if (!infoListeners.contains(listener)) {
            infoListeners.add(listener);
        }
    }

    public void removeInfoListener(UserInfoChangeListener listener) {
        infoListeners.remove(listener);
    }

    public void notifyUserInfoChanged(UserItem userItem) {
        UserInfoChangeListener listener;
        // Size is re-read on each step, so a listener appended during notification is also called.
        for (int i = 0; i < infoListeners.size(); i++) {
            listener = infoListeners.get(i);
            // Null entries are skipped; a null can be added once, since contains only blocks
            // duplicates.
            if (listener != null) {
                listener.onUserInfoChange(userItem);
            }
        }
    }

    public void notifyLogout(UserItem userItem) {
        UserStateChangeListener listener;
        for (int i = 0; i < stateListeners.size(); i++) {
            listener = stateListeners.get(i);
            if (listener != null) {
                listener.onLogout(userItem);
            }
        }
    }

    public void notifyLogin(UserItem userItem) {
        // The for-each iterates a snapshot taken when the loop starts, so listeners added during
        // notification are not called this round.
        for (UserStateChangeListener listener : stateListeners) {
            listener.onLogin(userItem);
        }
    }
}
