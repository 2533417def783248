/*
 * Receives the user on login or registration, and the departing user on logout.
 */
package com.sollenia.marriage.services.login;

import com.sollenia.marriage.bean.UserItem;

public interface UserStateChangeListener {

    void onLogin(UserItem userItem);

    void onLogout(UserItem userItem);
}
