/*
 * Gives fragments a service lookup that checks the application's service manager first and falls
 * back to Android system services.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;

import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.utils.BaseApp;

public class BaseFragment extends SafeFragment {

    /**
     * 先找应用的服务管理器中的服务，没有时用Android的系统服务
     */
    public Object getSystemService(String name) {
        IServiceManager serviceManager = ServiceProvider.getInstance().getServiceManager();
        if (serviceManager != null) {
            Object service = serviceManager.getService(name);
            if (service != null) {
                return service;
            }
        }
        // When the fragment is detached, getActivity is null and the application context is used
        // instead; if that is also null the result is null.
        Activity activity = getActivity();
        Context context = activity != null ? activity : BaseApp.getContext();
        return context == null ? null : context.getSystemService(name);
    }
}
