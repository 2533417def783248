/*
 * Tests DataAcquirer.post against a real HTTP server on a loopback port chosen by the OS. The
 * server's handler records each request's method, Content-Type and body into fields and answers
 * 200 with whatever text `reply` holds. setUp also installs a network sensor on the
 * NetworkProvider singleton that appends a fixed `mp` value and an upper-case MD5 `bp` signature
 * before delegating, counting each call. Each test sets `reply` first, posts, then checks the
 * captured request and the returned BaseObject. tearDown stops the server and clears the sensor
 * and error map so these singletons do not carry over into other tests.
 */
package com.solsabex.framework.datacache;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.error.ErrorMap;
import com.solsabex.framework.network.DefaultNetworkSensor;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.network.utils.HttpUtils;
import com.solsabex.framework.security.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * DataAcquirer against a local HTTP server, with a sensor that signs as the app's does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataAcquirerTest {

    private HttpServer server;
    private String url;
    /**
     * Written by the test thread and read on the server's handler thread; the four fields below go
     * the other way, written by the handler and read by the test after post returns, hence
     * volatile.
     */
    private volatile String reply;
    private volatile String method;
    private volatile String contentType;
    private volatile String body;
    /**
     * Counts rebuildUrl calls so a test can check that each post is signed exactly once.
     */
    private int rebuildCalls;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                method = exchange.getRequestMethod();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // The body is read to end of stream before replying, so the whole form post is
                // captured.
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                body = bytes.toString("UTF-8");
                byte[] answer = reply.getBytes("UTF-8");
                // Every reply gets status 200, even the HTML one, so a failed result must come
                // from the body and not the status.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/user/info";
        NetworkProvider.getInstance().setNetworkSensor(new DefaultNetworkSensor() {
            @Override
            public String rebuildUrl(boolean newHttpClient, String url, HttpExecutor.HttpRequestParams params) {
                rebuildCalls++;
                // `mp` is added before the signature is computed, so `bp` covers the caller's
                // parameters plus `mp`, e.g. MD5 of "token=a+b%26c&mp=1700000000SALT",
                // upper-cased.
                params.keyValuePairs.add(new KeyValuePair("mp", "1700000000"));
                String sign = MD5Util.md5(HttpUtils.encodeParams(params.keyValuePairs) + "SALT").toUpperCase();
                params.keyValuePairs.add(new KeyValuePair("bp", sign));
                // The parent builds the request from the parameter list, which now ends with `mp`
                // and `bp`.
                return super.rebuildUrl(newHttpClient, url, params);
            }

            @Override
            public HttpExecutor.ProxyHost getProxyHost(String url, boolean newHttpClient) {
                return HttpExecutor.DEFAULT_PROXY_HOST;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        NetworkProvider.getInstance().setNetworkSensor(null);
        ErrorManager.getInstance().setErrorMap(null);
    }

    private BaseObject post(List<KeyValuePair> params) {
        // A new acquirer and a fresh BaseObject are used for every request, so no result state
        // carries over between posts.
        return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
    }

    @Test
    public void signsOnceAndSendsFormPost() {
        reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{}}";
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("token", "a b&c"));

        BaseObject result = post(params);

        // The sensor runs once per post; a second call would append a second `mp` and `bp` and
        // break the expected body.
        assertEquals(1, rebuildCalls);
        assertEquals("POST", method);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        // Form encoding turns the space into "+" and "&" into "%26"; the caller's parameters come
        // first, then `mp`.
        String signed = "token=a+b%26c&mp=1700000000";
        assertEquals(signed + "&bp=" + MD5Util.md5(signed + "SALT").toUpperCase(), body);
        // The caller's list still holds one entry, so `mp` and `bp` went into the request's own
        // parameters rather than this list.
        assertEquals(1, params.size());
        assertTrue(result.isAvailable());
        assertEquals("0", result.getRawResult());

        // an empty request is signed too
        post(new ArrayList<KeyValuePair>());
        // Even with no parameters the sensor runs, so the body starts with `mp`.
        assertEquals(2, rebuildCalls);
        assertTrue(body.startsWith("mp=1700000000&bp="));
    }

    @Test
    public void noUsableReplyGivesFailedResultWithEmptyCode() {
        // Not JSON, so nothing can be parsed from it.
        reply = "<html>502 Bad Gateway</html>";
        BaseObject result = post(new ArrayList<KeyValuePair>());
        assertNotNull(result);
        assertFalse(result.isAvailable());
        assertTrue(TextUtils.isEmpty(result.getRawResult()));

        // Once the server is stopped, the next post cannot connect; it must still yield a
        // non-null, unavailable result with an empty code.
        server.stop(0);
        result = post(new ArrayList<KeyValuePair>());
        assertNotNull(result);
        assertFalse(result.isAvailable());
        assertTrue(TextUtils.isEmpty(result.getRawResult()));
    }

    @Test
    public void serverErrorCodeReachesErrorMap() {
        // An error reply with a nonzero code and no data field.
        reply = "{\"code\":20011,\"msg\":\"server text\"}";
        BaseObject result = post(new ArrayList<KeyValuePair>());
        assertFalse(result.isAvailable());
        assertEquals("20011", result.getRawResult());
        assertEquals(20011, result.getErrorCode());

        // without a map the server's text is kept
        assertEquals("server text", ErrorManager.getInstance()
                .getErrorMessage(result.getRawResult(), result.getErrorDescription()));
        // A map that gives "coins" for code 20011 and the caller's default text for any other
        // code.
        ErrorManager.getInstance().setErrorMap(new ErrorMap() {
            @Override
            public String getErrorMessage(String errorCode, String defaultError) {
                return "20011".equals(errorCode) ? "coins" : defaultError;
            }
        });
        assertEquals("coins", ErrorManager.getInstance()
                .getErrorHint(result.getRawResult(), result.getErrorDescription()));
    }
}
