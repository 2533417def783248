package com.solsabex.framework.network;

import com.solsabex.framework.bean.KeyValuePair;

import java.io.IOException;
import java.util.List;

/**
 * The HTTP transport. FrameworkConfig holds the one in use.
 */
public interface HttpExecutor {

    /**
     * A direct connection that ignores the system proxy. A null ProxyHost uses the system's.
     */
    ProxyHost DEFAULT_PROXY_HOST = new ProxyHost(null, 0);

    /**
     * Sends the pairs as a form POST and returns the reply body, also for an HTTP error status.
     */
    String post(String url, HttpRequestParams params, ProxyHost proxyHost) throws IOException;

    class HttpRequestParams {

        public List<KeyValuePair> keyValuePairs;

        public HttpRequestParams(List<KeyValuePair> keyValuePairs) {
            this.keyValuePairs = keyValuePairs;
        }
    }

    class ProxyHost {

        public final String host;

        public final int port;

        public ProxyHost(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }
}
