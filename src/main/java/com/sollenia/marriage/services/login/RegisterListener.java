/*
 * Callbacks for a registration attempt: start, then success with the user or an error.
 */
package com.sollenia.marriage.services.login;

import com.sollenia.marriage.bean.UserItem;

public interface RegisterListener {

    void onRegisterStart();

    void onRegisterSuccess(UserItem userItem);

    void onRegisterError(String message);
}
