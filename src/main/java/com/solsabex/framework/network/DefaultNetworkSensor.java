package com.solsabex.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsabex.framework.utils.BaseApp;

/**
 * Decides, for each request, its final URL and parameters and its proxy, and tells whether the
 * device is online. Apps subclass it to add common parameters or a signature.
 */
public class DefaultNetworkSensor {

    /**
     * Called once per request, before the parameters are encoded; may change them. Returns the URL
     * to use.
     */
    public String rebuildUrl(boolean newHttpClient, String url, HttpExecutor.HttpRequestParams params) {
        return url;
    }

    /**
     * Null uses the system's proxy settings; HttpExecutor.DEFAULT_PROXY_HOST connects directly.
     */
    public HttpExecutor.ProxyHost getProxyHost(String url, boolean newHttpClient) {
        return null;
    }

    public boolean isNetworkAvailable() {
        Context context = BaseApp.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
