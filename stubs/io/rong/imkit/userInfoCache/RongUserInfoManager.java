// Stand-in for RongCloud IM written for this project: the user-info cache, filled by
// RongIM.refreshUserInfoCache and, on a miss, by the app's UserInfoProvider.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.concurrent.ConcurrentHashMap;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final ConcurrentHashMap<String, UserInfo> cache = new ConcurrentHashMap<>();
    private volatile RongIM.UserInfoProvider provider;
    private volatile boolean cacheProvided;

    private RongUserInfoManager() {
        RongIMClient.addResetHook(new Runnable() {
            @Override
            public void run() {
                cache.clear();
                provider = null;
            }
        });
    }

    public static RongUserInfoManager getInstance() {
        RongIMClient.checkApplication();
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cacheProvided) {
        this.provider = provider;
        this.cacheProvided = cacheProvided;
    }

    /** The cached user, else the provider's answer, else null. */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo user = cache.get(userId);
        RongIM.UserInfoProvider p = provider;
        if (user == null && p != null) {
            // The provider is asked on the caller's thread and its answer is returned at once;
            // RongCloud's IMKit asks the provider in the background, returns null on a miss and
            // tells listeners when the user arrives.
            user = p.getUserInfo(userId);
            if (user != null && cacheProvided) {
                cache.put(userId, user);
            }
        }
        return user;
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        cache.put(userInfo.getUserId(), userInfo);
        RongIMClient.notifyChanged();
    }
}
