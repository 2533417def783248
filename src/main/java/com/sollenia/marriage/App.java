/*
 * Sets up the application process: it installs MultiDex, lets a stored privacy-consent flag decide
 * whether most startup runs, and after consent wires caching, the database helper, a signing
 * network sensor, the service manager and the error map. Every request goes through the sensor's
 * rebuildUrl before the base sensor builds the URL. Setting a user connects IM and refreshes
 * profile and config, onActivityReady logs IM out, and onAppInit releases the IM and pay services.
 * Services are looked up by string name and cast to the expected types.
 */
package com.sollenia.marriage;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.app.fragment.SafeFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.network.executor.UrlConnectionHttpExecutor;
import com.solsabex.framework.network.utils.HttpUtils;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.sollenia.marriage.security.SecurityNetworkSensor;
import com.sollenia.marriage.services.config.ConfigService;
import com.sollenia.marriage.services.im.IMService;
import com.sollenia.marriage.services.login.LoginService;
import com.sollenia.marriage.services.pay.PayService;
import com.sollenia.marriage.utils.JJServiceManager;
import com.sollenia.marriage.utils.MarryErrorMap;
import com.sollenia.marriage.utils.MarryUDataBase;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class App extends BaseApp {
    /**
     * Copied into SafeFragment.DEBUG only during onAppStart after consent, so later changes do not
     * reach that flag.
     */
    public static boolean debugEnabled = false;
    @Override
    public void setUserInfo(Activity activity, BasicUserInfo userInfo) {
        // The base call runs first, before IM connects with userInfo.userId. Each cast assumes the
        // service under that name has the named type, or a ClassCastException is thrown.
        super.setUserInfo(activity, userInfo);
        IMService imService = (IMService) getSystemService("com.knowbox.service.im");
        imService.connect(userInfo.userId);
        LoginService loginService = (LoginService) getSystemService("login_srv");
        loginService.refreshUserDetailInfo();
        ConfigService configService = (ConfigService) getSystemService("service_config");
        configService.fetchConfig();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed from attachBaseContext, before any class from a secondary
        // dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public String[] getProcessNames() {
        return new String[]{"com.marryu99.marry"};
    }

    @Override
    public void onAppStart() {
        super.onAppStart();

        // Analytics pre-initialisation comes before the consent check, so it runs even when the
        // rest of startup is skipped.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AnalyticsConfig.getChannel(getApplicationContext()));

        // Without stored consent (the key defaults to false) startup ends here, and none of the
        // configuration below is installed.
        if (!AppPreferences.getBoolean("key_privacy_status", false)) {
            return;
        }

        SafeFragment.DEBUG = App.debugEnabled;
        LogUtil.setEnabled(false);
        FrameworkConfig config = FrameworkConfig.withContext(this);
        config.setCacheDir(getExternalFilesDir("sollenia")).setHttpExecutor(new UrlConnectionHttpExecutor())
                .setDebug(false);
        DataBaseManager.getInstance().setHelper(new MarryUDataBase(this));

        NetworkProvider.getInstance().setNetworkSensor(new SecurityNetworkSensor() {
            // Adds the common parameters, sorts them by key and appends an MD5 signature ("bp").
            @Override
            public String rebuildUrl(boolean newHttpClient, String url, HttpExecutor.HttpRequestParams params) {
                if (params != null && params.keyValuePairs != null) {
                    // mp is the current time in whole seconds, e.g. 12345 ms gives 12.
                    params.keyValuePairs.add(new KeyValuePair("mp", (System.currentTimeMillis() / 1000) + ""));
                    params.keyValuePairs.add(new KeyValuePair("deviceType", "android"));
                    params.keyValuePairs.add(new KeyValuePair("channel", AnalyticsConfig.getChannel(App.this.getApplicationContext())));
                    params.keyValuePairs.add(new KeyValuePair("version", String.valueOf(VersionUtils.getVersionCode(BaseApp.getContext()))));
                    // String.compareTo orders keys by character code, e.g. channel, deviceType,
                    // mp, version, and the signature depends on this order.
                    Collections.sort(params.keyValuePairs, new Comparator<KeyValuePair>() {
                        @Override
                        public int compare(KeyValuePair object1, KeyValuePair object2) {
                            return object1.getKey().compareTo(object2.getKey());
                        }
                    });
                    // The salt is appended to the encoded sorted parameters, and the upper-cased
                    // MD5 is added after sorting, so bp comes last and is not part of its own
                    // input.
                    String beforeMd5 = HttpUtils.encodeParams(params.keyValuePairs) + "YOUR_SIGN_SALT";
                    String md5 = MD5Util.md5(beforeMd5).toUpperCase();
                    params.keyValuePairs.add(new KeyValuePair("bp", md5));
                }
                // When params or its list is null, nothing is added or signed and the URL passes
                // to the base sensor unchanged.
                return super.rebuildUrl(newHttpClient, url, params);
            }

            @Override
            public HttpExecutor.ProxyHost getProxyHost(String url, boolean newHttpClient) {
                // A file named .proxy in the external storage root makes this return null instead
                // of the base sensor's proxy host.
                if (new File(Environment.getExternalStorageDirectory(), ".proxy").exists()) {
                    return null;
                } else {
                    return super.getProxyHost(url, newHttpClient);
                }
            }
        });
        ServiceProvider.getInstance().setServiceManager(new JJServiceManager());
        ErrorManager.getInstance().setErrorMap(new MarryErrorMap());
    }

    @Override
    public boolean isMainProcess() {
        // Until consent is stored, every process is reported as the main process.
        if (!AppPreferences.getBoolean("key_privacy_status", false)) {
            return true;
        }
        return super.isMainProcess();
    }

    @Override
    public void onActivityReady(Activity activity) {
        super.onActivityReady(activity);
        IMService imService = (IMService) getSystemService("com.knowbox.service.im");
        imService.logout();
    }

    @Override
    public void onAppInit() {
        super.onAppInit();
        try {
            IMService service = (IMService) getSystemService("com.knowbox.service.im");
            // Both releases share one try block, so if releasing IM throws, the exception is
            // printed and the pay service is not released.
            service.releaseAll();
            PayService payService = (PayService) getSystemService("service_pay");
            payService.releaseAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
