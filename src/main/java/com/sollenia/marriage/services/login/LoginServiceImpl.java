/*
 * Keeps the logged-in user in memory and in the preference "perfs_user_infos", loading it lazily
 * from that stored JSON on first access. Both login methods, logout and the detail refresh each
 * run their request inside a task given to the network IO handler service. A successful login
 * stores the returned JSON and user, then reports to the caller's listener and to the shared
 * LoginServiceObserver. Logout and the detail refresh hand their final state changes to
 * UiThreadHandler, while login callbacks fire from inside the IO task itself. RegisterRunnable, in
 * the same package, sets currentUser directly and reads the register builder.
 */
package com.sollenia.marriage.services.login;

import android.net.Uri;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.bean.OnlineMarryUserDetailInfo;
import com.sollenia.marriage.bean.OnlineUserInfo;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.utils.OnlineService;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceImpl implements LoginService {

    /**
     * Holds delStep from the latest successful password or code login.
     */
    private int status;
    /**
     * Single observer returned by getObserver and also used by RegisterRunnable, so listeners
     * registered once hear login, registration, logout and info events alike.
     */
    private LoginServiceObserver observer = new LoginServiceObserver();
    /**
     * Source of the mobile, password and invite code that RegisterRunnable sends.
     */
    private RegisterUserInfoBuilder registerInfoBuilder = new RegisterUserInfoBuilder();
    /**
     * Package-visible so RegisterRunnable can set it after registration; null means not loaded yet
     * or logged out.
     */
    UserItem currentUser;
    /**
     * Last successful user/userDetail response; stays null until a refresh succeeds.
     */
    private OnlineMarryUserDetailInfo userDetailInfo;

    @Override
    public void saveCurrentUser() {
        // Does nothing when no user is in memory; unlike isLoggedIn, it does not lazy-load from
        // preferences first.
        if (currentUser != null) {
            // getCurrentUser parses this string back with new JSONObject, so UserItem.toString
            // must yield JSON that the UserItem constructor accepts.
            AppPreferences.putString("perfs_user_infos", currentUser.toString());
            getObserver().notifyUserInfoChanged(currentUser);
        }
    }

    @Override
    public OnlineMarryUserDetailInfo getUserDetailInfo() {
        // The refresh only queues a task on the IO handler service, so this call can still return
        // null; the value appears once that task stores a result.
        if (userDetailInfo == null) {
            refreshUserDetailInfo();
        }
        return userDetailInfo;
    }

    @Override
    public UserItem getCurrentUser() {
        // Lazily restores the user from the stored JSON; after logout the preference holds an
        // empty string, so the isEmpty check keeps this null.
        if (currentUser == null) {
            String userInfoStr = AppPreferences.getString("perfs_user_infos");
            if (!TextUtils.isEmpty(userInfoStr)) {
                try {
                    currentUser = new UserItem(new JSONObject(userInfoStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return currentUser;
    }

    @Override
    public LoginServiceObserver getObserver() {
        return observer;
    }

    @Override
    public void refreshUserDetailInfo() {
        // Without a user there is no token or userId to send.
        if (getCurrentUser() == null) {
           return ;
        }
        IOHandlerService service = (IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network");
        service.execute(new Runnable() {
            @Override
            public void run() {
                String url = OnlineService.buildUrl("user/userDetail");
                List<KeyValuePair> params = new ArrayList<>();
                // getCurrentUser is called again inside the task rather than captured, so it reads
                // whichever user is current when the task runs.
                params.add(new KeyValuePair("token", getCurrentUser().token));
                params.add(new KeyValuePair("userId", getCurrentUser().userId));
                OnlineMarryUserDetailInfo ret = new DataAcquirer<OnlineMarryUserDetailInfo>().post(url, params, new OnlineMarryUserDetailInfo());
                // A null or unavailable response leaves the previous detail info and the user's
                // fields untouched.
                if (ret == null || !ret.isAvailable()) {
                    return;
                }
                userDetailInfo = ret;
                // Copies the fresh name and photo onto the in-memory user so the save below
                // persists them.
                getCurrentUser().nickname = userDetailInfo.nickName;
                getCurrentUser().headPhoto = userDetailInfo.headPhoto;
                getCurrentUser().detailInfo = userDetailInfo;
                // BaseApp's separate user object only receives the nickname.
                if (BaseApp.getUserInfo() != null) {
                    BaseApp.getUserInfo().nickname = userDetailInfo.nickName;
                }
                // Persisting, notifying info listeners and updating the RongIM cache happen on the
                // UI thread via UiThreadHandler.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveCurrentUser();
                        // Pushes id, nickname and photo URI into RongIM's user cache so its cached
                        // profile for this userId matches the new data.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(getCurrentUser().userId, getCurrentUser().nickname, Uri.parse(getCurrentUser().headPhoto)));
                    }
                });

            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        // Called for its side effect of loading the user from preferences when not yet in memory.
        getCurrentUser();
        return currentUser != null;
    }

    @Override
    public void logout(final LogoutListener listener) {
        IOHandlerService service = (IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network");
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Several requests can answer 10003 at once; the first logout has cleared the user.
                if (BaseApp.getUserInfo() == null) {
                    return;
                }
                List<KeyValuePair> params = new ArrayList<KeyValuePair>();
                // The token comes from BaseApp's user info, not from currentUser.
                params.add(new KeyValuePair("token", BaseApp.getUserInfo().token));
                // The returned object is not checked; the local clearing below runs after the call
                // returns, whatever it returned.
                new DataAcquirer<BaseObject>().post(OnlineService.buildUrl("/user/logout"), params, new BaseObject());
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Writing an empty value makes getCurrentUser stay null instead of
                        // reloading the old user.
                        AppPreferences.putString("perfs_user_infos", "");
                        // The old user is captured before clearing so logout listeners learn who
                        // left.
                        UserItem user = currentUser;
                        currentUser = null;
                        getObserver().notifyLogout(user);
                    }
                });
            }
        });
    }

    @Override
    public void loginByPassword(final String phone, final String pwd, final LoginListener listener) {
        IOHandlerService service = (IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network");
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Listener callbacks here are invoked directly inside the IO task, not posted
                // through UiThreadHandler, so they run on whatever thread the IO handler service
                // uses.
                listener.onLoginStart();
                List<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("mobile", phone));
                params.add(new KeyValuePair("password", pwd));

                OnlineUserInfo userInfo = new DataAcquirer<OnlineUserInfo>().post(OnlineService.buildUrl("/user/loginByPassword"), params, new OnlineUserInfo());
                if (userInfo.isAvailable()) {
                    status = userInfo.delStep;
                    // Stores the server's user JSON under the same key getCurrentUser reads back.
                    AppPreferences.putString("perfs_user_infos", userInfo.dataJson);
                    currentUser = userInfo.userItem;
                    // The caller's listener hears of success before the observer's state
                    // listeners.
                    listener.onLoginSuccess(userInfo.userItem);
                    getObserver().notifyLogin(userInfo.userItem);
                } else if (userInfo != null && !TextUtils.isEmpty(userInfo.getRawResult())) {
                    String err = ErrorManager.getInstance().getErrorHint(userInfo.getRawResult(),
                            userInfo.getErrorDescription());
                    listener.onLoginError(err);
                } else {
                    listener.onLoginError("");
                }

            }
        });
    }

    @Override
    public void loginByCode(final String phone, final String code, final String inviteCode, final LoginListener listener) {
        IOHandlerService service = (IOHandlerService) BaseApp.getContext().getSystemService("srv_io_handler_network");
        service.execute(new Runnable() {
            @Override
            public void run() {
                listener.onLoginStart();
                List<KeyValuePair> params = new ArrayList<KeyValuePair>();
                params.add(new KeyValuePair("mobile", phone));
                params.add(new KeyValuePair("code", code));
                // A null or empty invite code is left out of the request entirely.
                if (!TextUtils.isEmpty(inviteCode)) {
                    params.add(new KeyValuePair("inviteCode", inviteCode));
                }
                OnlineUserInfo userInfo = new DataAcquirer<OnlineUserInfo>().post(OnlineService.buildUrl("user/loginByCode"), params, new OnlineUserInfo());
                // Success and failure follow the same steps as loginByPassword.
                if (userInfo.isAvailable()) {
                    status = userInfo.delStep;
                    AppPreferences.putString("perfs_user_infos", userInfo.dataJson);
                    currentUser = userInfo.userItem;
                    listener.onLoginSuccess(userInfo.userItem);
                    getObserver().notifyLogin(userInfo.userItem);
                } else if (userInfo != null && !TextUtils.isEmpty(userInfo.getRawResult())) {
                    String err = ErrorManager.getInstance().getErrorHint(userInfo.getRawResult(),
                            userInfo.getErrorDescription());
                    listener.onLoginError(err);
                } else {
                    listener.onLoginError("");
                }

            }
        });
    }

    /**
     * Returns the same builder on every call; RegisterRunnable reads its fields when it runs.
     */
    public RegisterUserInfoBuilder getRegisterInfoBuilder() {
        return registerInfoBuilder;
    }

    /**
     * Registration fields that RegisterRunnable reads through these getters.
     */
    public static class RegisterUserInfoBuilder {

        private String inviteCode;
        private String password;
        private String mobile;

        public String getInviteCode() {
            return inviteCode;
        }

        public String getPassword() {
            return password;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
