/*
 * Callbacks for a login attempt: start, then success with the user or an error message.
 */
package com.sollenia.marriage.services.login;

import com.sollenia.marriage.bean.UserItem;

public interface LoginListener {

    void onLoginStart();

    void onLoginSuccess(UserItem userItem);

    void onLoginError(String message);
}
