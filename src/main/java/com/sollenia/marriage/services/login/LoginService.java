/*
 * Contract for the login session: password or code login, logout, a login check, the cached
 * current user and its detail info, a detail refresh, saving the user, and the observer that
 * broadcasts login, logout and user-info changes.
 */
package com.sollenia.marriage.services.login;

import com.solsabex.framework.service.BaseService;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.UserItem;

public interface LoginService extends BaseService {

    void loginByPassword(String phone, String pwd, LoginListener listener);

    void loginByCode(String phone, String code, String inviteCode, LoginListener listener);

    void logout(LogoutListener listener);

    boolean isLoggedIn();

    void refreshUserDetailInfo();

    LoginServiceObserver getObserver();

    UserItem getCurrentUser();

    OnlineMarryUserDetailInfo getUserDetailInfo();

    void saveCurrentUser();
}
