/*
 * Sends a form POST over HttpURLConnection. It opens the connection through the ProxyHost rules in
 * open, applies the timeout and, for HTTPS, a TLS context built on the configured trust manager.
 * It then writes the encoded parameters and reads the whole reply as UTF-8 text. Bodies of error
 * replies are returned too, and any security setup failure surfaces as an IOException.
 */
package com.solsabex.framework.network.executor;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * HttpExecutor on HttpURLConnection, with FrameworkConfig's timeout (seconds) and trust manager.
 */
public class UrlConnectionHttpExecutor implements HttpExecutor {

    @Override
    public String post(String url, HttpRequestParams params, ProxyHost proxyHost) throws IOException {
        FrameworkConfig config = FrameworkConfig.getInstance();
        HttpURLConnection connection = open(new URL(url), proxyHost);
        try {
            // Seconds become milliseconds, for example 15 gives 15000, for both the connect and
            // the read timeout.
            connection.setConnectTimeout(config.getTimeout() * 1000);
            connection.setReadTimeout(config.getTimeout() * 1000);
            if (connection instanceof HttpsURLConnection) {
                SSLContext context = SSLContext.getInstance("TLS");
                // Only the one trust manager from the config is used. Null key managers and a null
                // random source leave the defaults in place.
                context.init(null, new TrustManager[]{config.getTrustManager()}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
            }
            // Null parameters are passed through to encodeParams. The length used below is that of
            // the UTF-8 bytes, not of the characters.
            byte[] body = HttpUtils.encodeParams(params == null ? null : params.keyValuePairs).getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body without buffering it. This has to
            // happen before getOutputStream.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // For statuses of 400 and up, the error stream is read so the reply body is returned
            // even on HTTP errors.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                // The error stream can be null when the reply has no body. The caller then gets an
                // IOException instead of an empty string.
                throw new IOException("HTTP " + connection.getResponseCode() + " without a body");
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return reply.toString("UTF-8");
        } catch (GeneralSecurityException e) {
            // Converted so callers need to handle only IOException.
            throw new IOException(e);
        } finally {
            // Runs on every path, including the failures above.
            connection.disconnect();
        }
    }

    private HttpURLConnection open(URL url, ProxyHost proxyHost) throws IOException {
        // A null ProxyHost leaves the choice to the system's proxy settings.
        if (proxyHost == null) {
            return (HttpURLConnection) url.openConnection();
        }
        if (proxyHost.host == null) {
            // A host of null, as in HttpExecutor.DEFAULT_PROXY_HOST, forces a direct connection.
            return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        }
        // Otherwise the connection goes through an HTTP proxy at the given host and port.
        return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(proxyHost.host, proxyHost.port)));
    }
}
