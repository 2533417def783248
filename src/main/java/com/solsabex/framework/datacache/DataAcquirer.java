package com.solsabex.framework.datacache;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.network.DefaultNetworkSensor;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.NetworkProvider;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a request synchronously and fills the given result from the reply. The pairs are handed
 * once to the network sensor (which adds the common parameters and signs them) and then sent as a
 * form body. The result is returned in every case; without a usable reply it stays not available
 * with an empty raw result.
 */
public class DataAcquirer<T extends BaseObject> {

    private static final String TAG = "DataAcquirer";

    public T post(String url, List<KeyValuePair> params, T result) {
        HttpExecutor.HttpRequestParams requestParams = new HttpExecutor.HttpRequestParams(
                params == null ? new ArrayList<KeyValuePair>() : new ArrayList<KeyValuePair>(params));
        DefaultNetworkSensor sensor = NetworkProvider.getInstance().getNetworkSensor();
        try {
            String requestUrl = sensor.rebuildUrl(false, url, requestParams);
            HttpExecutor.ProxyHost proxyHost = sensor.getProxyHost(requestUrl, false);
            String body = FrameworkConfig.getInstance().getHttpExecutor().post(requestUrl, requestParams, proxyHost);
            // A bean may fail on a reply without "data"; the code and message read first are kept.
            result.parse(new JSONObject(body));
        } catch (Exception e) {
            LogUtil.logThrowable(TAG, e);
        }
        return result;
    }
}
