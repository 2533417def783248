/*
 * Hosts the app's screens as fragments picked by integer codes in showPage, and reacts to login,
 * logout and version-check events. onCreate shows the splash page and registers the login-state
 * and version listeners, which onDestroy removes again. It also starts IM, loads gifts, queues
 * city data on the IO handler and handles the launching intent, while onNewIntent handles later
 * intents the same way. Each page's scene result calls showPage again, so the splash, register,
 * login, profile-data and main screens form one flow. A version result can open an upgrade dialog
 * that may force the app to close.
 */
package com.sollenia.marriage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.fragment.SceneResultListener;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.sollenia.marriage.bean.OnlineVersion;
import com.sollenia.marriage.bean.UserItem;
import com.sollenia.marriage.login.LoginFragment;
import com.sollenia.marriage.login.RegisterDataFragment;
import com.sollenia.marriage.login.RegisterFragment;
import com.sollenia.marriage.login.SplashFragment;
import com.sollenia.marriage.main.MainFragment;
import com.sollenia.marriage.main.UIDialog;
import com.sollenia.marriage.main.ULHomeFragment;
import com.sollenia.marriage.services.gift.GiftService;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.services.login.UserStateChangeListener;
import com.sollenia.marriage.services.upgrade.CheckVersionListener;
import com.sollenia.marriage.services.upgrade.UpdateService;
import com.sollenia.marriage.utils.DialogUtils;
import com.sollenia.marriage.utils.PackageUpdateTask;
import com.sollenia.marriage.utils.PickerUtils;
import com.sollenia.marriage.utils.StatusBarUtil;
import com.sollenia.marriage.utils.UIFragmentHelper;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends NavigateActivity {
    private UpdateService updateService;
    private LoginService loginService;
    private GiftService giftService;
    /**
     * Holds the current download dialog. showDownloadProgress replaces it, and the progress
     * callbacks touch it only when it is non-null.
     */
    private ProgressDialog progressDialog;
    private UserStateChangeListener userStateListener = new UserStateChangeListener() {
        @Override
        public void onLogin(UserItem user) {
            notifyLogin(user);
            // The check reads loginService.getCurrentUser(), not the user argument.
            // TextUtils.isEmpty treats a null and an empty nickname alike, sending the user to
            // profile-data page 7, while any other nickname leads to main page 3.
            if (TextUtils.isEmpty(loginService.getCurrentUser().nickname)) {
                showPage(7);
            } else {
                showPage(3);
            }
        }

        @Override
        public void onLogout(UserItem user) {
            notifyLogout();
            // All fragments are removed first, so after logout the register page is the only
            // screen left.
            removeAllFragment();
            showPage(2);
        }
    };
    private CheckVersionListener checkVersionListener = new CheckVersionListener() {
        @Override
        public void onVersionFound(boolean hasNewVersion, final OnlineVersion version) {
            // hasNewVersion is not consulted: the dialog work is posted to the UI thread, and
            // whether anything appears depends only on showUpgradeDialog finding an online
            // version.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showUpgradeDialog();
                }
            });
        }

        @Override
        public void onCheckResultCode(boolean isUpdate, int resultCode) {
        }
    };

    public MainActivity() {
        // Download progress listener; it is not attached to any update task here.
        new PackageUpdateTask.OnUpdateProgressListener() {
            @Override
            public void onProgress(final int progress) {
                // Each callback posts to the UI thread because Android dialogs must be touched
                // there. Progress uses the 0 to 100 scale set by showDownloadProgress, e.g. 42
                // fills 42 percent of the bar.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success and failure both dismiss the dialog only if it exists and is
                        // showing, and neither shows a message.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadProgress();
                    }
                });
            }

            @Override
            public void onFailed() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment fragment) {
        // Unchecked cast: the caller's T must be a type UIFragmentHelper can be assigned to, and
        // fragment must be a BaseUIFragment, or a ClassCastException is thrown.
        return (T) new UIFragmentHelper((BaseUIFragment) fragment);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        showPage(0);
        loginService = (LoginService) getSystemService("login_srv");
        // These registrations pair with the removals in onDestroy, which use the loginService and
        // updateService assigned here.
        loginService.getObserver().addStateListener(userStateListener);
        updateService = (UpdateService) getSystemService("cn.knowbox.rc.parent_update");
        updateService.getObserver().addListener(checkVersionListener);
        IMService imService = (IMService) getSystemService("com.knowbox.service.im");
        imService.init();
        giftService = (GiftService) getSystemService("com.knowbox.service.gift");
        giftService.loadGifts(null);
        IOHandlerService ioHandlerService = (IOHandlerService) getSystemService("srv_io_handler");
        // City picker data is loaded through the IO handler service rather than inline in
        // onCreate.
        ioHandlerService.post(new Runnable() {
            @Override
            public void run() {
                PickerUtils.getInstance().loadCityDataAsync();
            }
        });
        handleActivityResult();
        // The launching intent goes through the same handler that onNewIntent uses for later
        // intents.
        handleIntent(getIntent());
        // Reports policy consent as granted to MobSDK each time the activity is created.
        MobSDK.submitPolicyGrantResult(true, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginService.getObserver().removeStateListener(userStateListener);
        updateService.getObserver().removeListener(checkVersionListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics SDK can track this activity's
        // session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void showDownloadProgress() {
        // Any earlier dialog is dismissed before a new one replaces it, so at most one download
        // dialog shows. The maximum of 100 matches percentage progress, and cancelling is
        // disabled, so the dialog closes only through dismiss calls such as the success and
        // failure callbacks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载更新");
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void showUpgradeDialog() {
        // Nothing is shown while no online version is known. The regex \\\\n matches a literal
        // backslash followed by n, so feature text holding those two characters is split onto real
        // lines.
        if (updateService.getOnlineVersion() != null) {
            UIDialog dialog = (UIDialog) DialogUtils.createMessageDialog(this, "升级版本", "下载安装", "取消",
                    updateService.getOnlineVersion().newFeature.replaceAll("\\\\n", "\n"),
                    new DialogFragment.OnDialogListener() {
                        @Override
                        public void onItemClick(DialogFragment<?> dialogFragment, int which) {
                            // which 0 opens the download URL, closes the dialog and finishes the
                            // activity. The version is read again here because the click comes
                            // some time after the dialog was shown.
                            if (which == 0) {
                                if (updateService == null || updateService.getOnlineVersion() == null) {
                                    dialogFragment.dismiss();
                                    return;
                                }
                                openUrl(updateService.getOnlineVersion().downloadUrl);
                                dialogFragment.dismiss();
                                finish();
                            } else {
                                // For any other button, a forceUpdate of 1 releases the IM and pay
                                // services through App.onAppInit and finishes the activity, and
                                // any other value only closes the dialog.
                                if (1 == updateService.getOnlineVersion().forceUpdate) {
                                    // 版本强制更新，不更新不能使用
                                    App app = (App) BaseApp.getContext();
                                    app.onAppInit();
                                    finish();
                                }
                                dialogFragment.dismiss();
                            }
                        }
                    });
            // Neither the back key nor an outside touch closes the dialog, so the user must choose
            // a button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setWinsHorizontalMarginDp(30);
            dialog.setCancelable(false);
            dialog.show(null);
        }
    }

    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new fragment. Pages 1, 5 and 6 are stacked on the current top fragment
     * when one exists, the activity shows the others itself, and codes outside 0 to 7 do nothing.
     */
    public void showPage(int page) {
        switch (page) {
            case 0:
                SplashFragment splashFragment = BaseUIFragment.newFragment(this, SplashFragment.class);
                splashFragment.setAnimationType(AnimType.ANIM_NONE);
                splashFragment.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onSceneResult(boolean isFinish, Bundle result) {
                        // A finished splash calls notifyLogin, and the nickname then chooses
                        // between profile-data page 7 and main page 3. An unfinished splash leads
                        // to register page 2.
                        if (isFinish) {
                            notifyLogin(loginService.getCurrentUser());
                            if (TextUtils.isEmpty(loginService.getCurrentUser().nickname)) {
                                showPage(7);
                            } else {
                                showPage(3);
                            }
                        } else {
                            showPage(2);
                        }
                    }
                });
                showFragment(splashFragment);
                break;
            case 1:
                LoginFragment loginFragment = BaseUIFragment.newFragment(this, LoginFragment.class);
                loginFragment.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onSceneResult(boolean isFinish, Bundle result) {
                        // Any result from this login page, finished or not, leads to register page
                        // 2.
                        showPage(2);
                    }
                });
                BaseUIFragment fragment = getTopFragment();
                if (fragment != null) {
                    fragment.showFragment(loginFragment);
                } else {
                    showFragment(loginFragment);
                }
                break;
            case 5:
                final RegisterFragment registerFragment = BaseUIFragment.newFragment(this, RegisterFragment.class);
                registerFragment.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onSceneResult(boolean isFinish, Bundle result) {
                        // On success this register page closes itself and opens nothing else.
                        // Otherwise login page 6 is shown, and its result brings back page 5.
                        if (isFinish) {
                            registerFragment.finish();
                        } else {
                            showPage(6);
                        }
                    }
                });
                fragment = getTopFragment();
                if (fragment != null) {
                    fragment.showFragment(registerFragment);
                } else {
                    showFragment(registerFragment);
                }
                break;
            case 2:
                RegisterFragment registerFragment1 = BaseUIFragment.newFragment(this, RegisterFragment.class);
                registerFragment1.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onSceneResult(boolean isFinish, Bundle result) {
                        // Root register page: success leads to main page 3, anything else to login
                        // page 1, whose result returns here, e.g. 2 then 1 then 2 again.
                        if (isFinish) {
                            showPage(3);
                        } else {
                            showPage(1);
                        }
                    }
                });
                showFragment(registerFragment1);
                break;
            case 6:
                LoginFragment loginFragment1 = BaseUIFragment.newFragment(this, LoginFragment.class);
                loginFragment1.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onSceneResult(boolean isFinish, Bundle result) {
                        showPage(5);
                    }
                });
                fragment = getTopFragment();
                if (fragment != null) {
                    fragment.showFragment(loginFragment1);
                } else {
                    showFragment(loginFragment1);
                }
                break;
            case 7:
                RegisterDataFragment registerDataFragment = BaseUIFragment.newFragment(this, RegisterDataFragment.class);
                registerDataFragment.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onSceneResult(boolean isFinish, Bundle result) {
                        // The profile-data page moves to main page 3 whatever its result.
                        showPage(3);
                    }
                });
                showFragment(registerDataFragment);
                break;
            case 3:
                MainFragment mainFragment = BaseUIFragment.newFragment(this, MainFragment.class);
                // No scene result listener is set on the main page, so its result opens no further
                // page.
                mainFragment.setAnimationType(AnimType.ANIM_NONE);
                showFragment(mainFragment);
                break;
            case 4:
                ULHomeFragment uLHomeFragment = BaseUIFragment.newFragment(this, ULHomeFragment.class);
                uLHomeFragment.setAnimationType(AnimType.ANIM_NONE);
                uLHomeFragment.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onSceneResult(boolean isFinish, Bundle result) {
                        // ULHome returns to register page 2 on any result.
                        showPage(2);
                    }
                });
                showFragment(uLHomeFragment);
                break;
            default:
                break;
        }
    }

    private void handleIntent(Intent intent) {
        // Intents without data, such as a plain launcher start, are ignored.
        if (intent == null || intent.getData() == null) {
            return;
        }
        // The pushContent, pushId and extra query parameters are read only for URIs with the rong
        // scheme.
        if (intent.getData().getScheme().equals("rong")) {
            String pushContent = intent.getData().getQueryParameter("pushContent");
            String pushId = intent.getData().getQueryParameter("pushId");
            String extra = intent.getData().getQueryParameter("extra");
        }
    }
}
