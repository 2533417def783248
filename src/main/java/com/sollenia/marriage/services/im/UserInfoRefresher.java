/*
 * Runnable that fetches one user's detail from user/userDetail and, on an available result,
 * refreshes RongIM's cached name and head photo for that id. The request returns its result
 * directly, so run blocks the thread it runs on until the response arrives.
 */
package com.sollenia.marriage.services.im;

import android.net.Uri;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.utils.OnlineService;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

class UserInfoRefresher implements Runnable {
    /**
     * Must be set before run; it goes out as the userId parameter and becomes the id of the RongIM
     * UserInfo.
     */
    String userId;

    @Override
    public void run() {
        final String url = OnlineService.buildUrl("user/userDetail");
        ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
        pairs.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
        pairs.add(new KeyValuePair("userId", userId));

        DataAcquirer<OnlineMarryUserDetailInfo> acquirer = new DataAcquirer<OnlineMarryUserDetailInfo>();
        OnlineMarryUserDetailInfo info = acquirer.post(url, pairs, new OnlineMarryUserDetailInfo());
        // A failed or unavailable response changes nothing and is not retried.
        if (info != null && info.isAvailable()) {
            // tell rong im to refresh user info
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, info.nickName, Uri.parse(info.headPhoto)));

        }
    }
}
