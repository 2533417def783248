/*
 * Registers a user from the fields in the service's RegisterUserInfoBuilder and, on success, logs
 * them in as the login methods do: store the JSON, set currentUser, tell the listener, then notify
 * the observer.
 */
package com.sollenia.marriage.services.login;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.AppPreferences;
import com.sollenia.marriage.bean.OnlineUserInfo;
import com.sollenia.marriage.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

class RegisterRunnable implements Runnable {

    /**
     * Both fields must be assigned before run, which dereferences them at once.
     */
    LoginServiceImpl service;
    RegisterListener listener;

    @Override
    public void run() {
        listener.onRegisterStart();
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("mobile", service.getRegisterInfoBuilder().getMobile()));
        params.add(new KeyValuePair("password", service.getRegisterInfoBuilder().getPassword()));
        // All three values are sent even when null or empty, unlike loginByCode's optional invite
        // code.
        params.add(new KeyValuePair("inviteCode", service.getRegisterInfoBuilder().getInviteCode()));
        OnlineUserInfo userInfo = new DataAcquirer<OnlineUserInfo>().post(OnlineService.buildUrl("/user/register"), params, new OnlineUserInfo());
        if (userInfo.isAvailable()) {
            AppPreferences.putString("perfs_user_infos", userInfo.dataJson);
            service.currentUser = userInfo.userItem;
            listener.onRegisterSuccess(userInfo.userItem);
            service.getObserver().notifyLogin(userInfo.userItem);
        } else {
            // Unlike the login methods, every failure goes through ErrorManager, with an empty
            // default description.
            String err = ErrorManager.getInstance().getErrorHint(userInfo.getRawResult(),
                    "");
            listener.onRegisterError(err);
        }
    }
}
