/*
 * Network sensor that ignores the URL and the proxy flag and always returns the framework's
 * default proxy host.
 */
package com.sollenia.marriage.security;

import com.solsabex.framework.network.DefaultNetworkSensor;
import com.solsabex.framework.network.HttpExecutor;

public class SecurityNetworkSensor extends DefaultNetworkSensor
{
    @Override
    public HttpExecutor.ProxyHost getProxyHost(String url, boolean isUseProxy)
    {
        return HttpExecutor.DEFAULT_PROXY_HOST;
    }
}
