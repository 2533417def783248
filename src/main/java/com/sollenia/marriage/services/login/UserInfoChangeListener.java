/*
 * Receives the user each time saveCurrentUser persists it.
 */
package com.sollenia.marriage.services.login;

import com.sollenia.marriage.bean.UserItem;

public interface UserInfoChangeListener {

    void onUserInfoChange(UserItem userInfo);

}
