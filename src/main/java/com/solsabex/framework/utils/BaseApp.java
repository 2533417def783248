/*
 * Application base class that stores static context and user state for framework helpers, and lets
 * a service manager answer getSystemService before the platform does. onCreate records a base
 * context in every process, but sets appContext and runs onAppInit only when isMainProcess()
 * passes. Subclasses narrow the processes that count as main by overriding getProcessNames, and
 * hook their setup into onAppInit.
 */
package com.solsabex.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.service.ServiceProvider;

public class BaseApp extends Application {

    private static Context appContext;
    private static Context baseContext;

    /**
     * Prefers the context set only in a main process and falls back to the one set in every
     * process, so it is non-null in any process once onCreate has run.
     */
    public static Context getContext() {
        if (appContext != null) {
            return appContext;
        }
        return baseContext;
    }

    public static Context getAppContext() {
        return getContext();
    }

    private static BasicUserInfo userInfo;

    public static BasicUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Stores the user in the static field shared by getUserInfo and clearUserInfo; the activity
     * argument is not used.
     */
    public void setUserInfo(Activity activity, BasicUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check so getContext() works in secondary processes as well.
        baseContext = this;
        if (isMainProcess()) {
            appContext = this;
            onAppInit();
        }
    }

    /**
     * 获取该Application需要的进程名字
     *
     * @return 返回进程名字列表，如果为null或者为空，isMainProcess默认返回true
     */
    public String[] getProcessNames() {
        return null;
    }

    /**
     * Compares the current process name from ProcessUtils against the overridden list; e.g. the
     * list {"com.app"} in process "com.app:push" gives false, so onAppInit is skipped there.
     */
    public boolean isMainProcess() {
        String[] processNames = getProcessNames();
        if (processNames == null || processNames.length == 0) {
            return true;
        }
        String currProcessName = ProcessUtils.getProcessName(this);
        for (int i = 0; i < processNames.length; ++i) {
            if (processNames != null && processNames[i].equals(currProcessName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出登录时清除当前用户
     */
    public static void clearUserInfo() {
        userInfo = null;
    }

    /**
     * 结束应用进程
     */
    public void exitApp() {
        // Kills the current process right away; no Activity or Application teardown callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onAppStart() {
    }

    /**
     * 初始化Application中相关的内容
     */
    public void onAppInit() {
    }

    public void onActivityReady(Activity activity) {
    }

    @Override
    public Object getSystemService(String name) {
        IServiceManager serviceManager = ServiceProvider.getInstance().getServiceManager();
        Object service = null;
        if (serviceManager != null) {
            service = serviceManager.getService(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }

}
