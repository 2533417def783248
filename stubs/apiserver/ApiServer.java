/*
 * Local replacement of the app's backend (the server behind OnlineService.buildUrl): an HTTP server on
 * 127.0.0.1 that answers the app's form POSTs at /v1/<group>/<action> in the envelope
 * {"code", "msg", "data"}, keeps its own data in memory, takes Qiniu-style form uploads and serves the
 * policy pages. Operator content comes from data.json beside this file.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {

    /** The data of one route: its handler and the empty value its bean expects in "data". */
    interface Handler {
        Object handle(Req r);
    }

    private static class Route {
        final Handler handler;
        final Object empty;

        Route(Handler handler, Object empty) {
            this.handler = handler;
            this.empty = empty;
        }
    }

    static final Object OBJ = "{}", ARR = "[]", NUM = "0", STR = "\"\"";

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private String baseUrl;
    final Store store;

    private ApiServer() {
        store = new Store(this);
        new AccountRoutes(store).register(this);
        new SocialRoutes(store).register(this);
        new TradeRoutes(store).register(this);
    }

    private final AtomicInteger serving = new AtomicInteger();
    private volatile long lastServed;

    void route(String path, Object empty, Handler handler) {
        routes.put(path, new Route(handler, empty));
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort();
        return server;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: the network comes back after stop(): serves again at the same address. */
    public void restart() throws IOException {
        http = HttpServer.create(http.getAddress(), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + server.getBaseUrl());
    }

    // ---- for tests only: the gates that only an operator or a payment provider may open ----

    /** For tests: marks an order paid and fulfils it (VIP, auth service, coins, index-top days). */
    public void markOrderPaid(String orderId) {
        synchronized (store) {
            store.markOrderPaid(orderId);
        }
    }

    /** For tests: the id of the user's latest order, or null. */
    public String latestOrderId(String userId) {
        synchronized (store) {
            String id = null;
            for (Store.Order o : store.orders.values()) {
                if (o.userId.equals(userId)) {
                    id = o.orderId;
                }
            }
            return id;
        }
    }

    /** For tests: marks the user's latest real-name certify record passed (isRealNameAuth = 2). */
    public void passRealName(String userId) {
        synchronized (store) {
            store.passRealName(userId);
        }
    }

    /** For tests: approves the user's pending head photo (type-7 record). */
    public void approveHeadPhoto(String userId) {
        synchronized (store) {
            store.reviewAuthentication(userId, 7, true);
        }
    }

    /** For tests: approves the user's pending certificate of the given type (2 house, 3 car, 4 real person, 5 education). */
    public void approveAuthentication(String userId, int authenticationType) {
        synchronized (store) {
            store.reviewAuthentication(userId, authenticationType, true);
        }
    }

    /** For tests: credits (or debits) coins through the ledger. */
    public void giveCoins(String userId, int amount) {
        synchronized (store) {
            store.addCoins(store.user(userId), amount, 0, "test", "测试赠送");
        }
    }

    /** For tests: sets one value of the operator's config (user/getConfig). */
    public void setConfig(String key, Object value) {
        synchronized (store) {
            store.data.getJSONObject("config").put(key, value);
        }
    }

    /** For tests: the operator data loaded from data.json (articles, gifts, products, tasks, version, notices...), changeable in place. */
    public JSONObject getOperatorData() {
        return store.data;
    }

    /** For tests: sends a system notice to one user (null = everyone). */
    public void addSystemNotice(String userId, String message) {
        synchronized (store) {
            store.addNotice(userId, 0, message);
        }
    }

    /** For tests: a user who registered earlier and filled the base data; returns the user id. */
    public String addUser(String mobile, String nickName, int sex, String birthday) {
        synchronized (store) {
            Store.User u = store.createUser(mobile, null, null);
            u.p.put("nickName", nickName);
            u.p.put("sex", sex);
            u.p.put("birthday", birthday);
            return u.userId;
        }
    }

    /** For tests: the reports users filed (user/userComplaint), as the operator reviews them. */
    public JSONArray getComplaints() {
        synchronized (store) {
            return new JSONArray(new ArrayList<Object>(store.complaints));
        }
    }

    /** For tests: the feedback users sent (user/userFeedback), as the operator reads it. */
    public JSONArray getFeedbacks() {
        synchronized (store) {
            return new JSONArray(new ArrayList<Object>(store.feedbacks));
        }
    }

    /** For tests: the user id of a mobile number, or null. */
    public String findUserId(String mobile) {
        synchronized (store) {
            Store.User u = store.byMobile(mobile);
            return u == null ? null : u.userId;
        }
    }

    /** For tests: the operator bans a reported user (a sanction). */
    public void banUser(String userId) {
        synchronized (store) {
            store.user(userId).banned = true;
        }
    }

    /** For tests: the server's message log (message/sendMessage) of what the user sent. */
    public List<JSONObject> getMessageLog(String fromUserId) {
        synchronized (store) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : store.messageLog) {
                if (m.getString("fromUserId").equals(fromUserId)) {
                    list.add(m);
                }
            }
            return list;
        }
    }

    /** For tests: a user's profile and standing as the server holds them. */
    public JSONObject getUser(String userId) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return u == null ? null : store.detail(u, u);
        }
    }

    /** For tests: how many users reported the dynamic (dynamic/dynamicComplaint). */
    public int reportCount(String dynamicId) {
        synchronized (store) {
            for (Store.Dynamic d : store.dynamics) {
                if (String.valueOf(d.id).equals(dynamicId)) {
                    return d.reports.size();
                }
            }
            return 0;
        }
    }

    // ---- HTTP ----

    /** Milliseconds since the last request (the IM's polling aside) was answered; 0 while one is being answered. */
    public long quietMillis() {
        return serving.get() > 0 ? 0 : System.currentTimeMillis() - lastServed;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean counted = !path.equals("/v1/im/fetch");
        if (counted) {
            serving.incrementAndGet();
        }
        try {
            String method = ex.getRequestMethod();
            if (path.startsWith("/v1/")) {
                answerApi(ex, path.substring(4));
            } else if (path.startsWith("/html/")) {
                String page = store.data.getJSONObject("pages").getString(path.substring(6).replace(".html", ""));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && (path.equals("/upload") || path.equals("/"))) {
                upload(ex);
            } else if (path.startsWith("/files/")) {
                Store.Upload file;
                synchronized (store) {
                    file = store.uploads.get(path.substring(7));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.mime, file.bytes);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            if (counted) {
                lastServed = System.currentTimeMillis();
                serving.decrementAndGet();
            }
        }
    }

    private void answerApi(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type == null || type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/plain")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Route route = routes.get(path);
        JSONObject answer = new JSONObject(true);
        if (route == null) {
            answer.put("code", 10000);
            answer.put("msg", "未知接口 " + path);
            answer.put("data", JSON.parse("{}"));
        } else {
            Req r = new Req(store, params);
            Object data;
            int code = 0;
            String msg = "ok";
            synchronized (store) {
                try {
                    data = route.handler.handle(r);
                } catch (Req.ApiError e) {
                    code = e.code;
                    msg = e.getMessage();
                    data = JSON.parse((String) route.empty);
                    r.extra.clear();
                } catch (NumberFormatException e) {
                    code = 20000;
                    msg = "参数错误";
                    data = JSON.parse((String) route.empty);
                    r.extra.clear();
                }
            }
            answer.put("code", code);
            answer.put("msg", msg);
            answer.put("data", data == null ? JSON.parse((String) route.empty) : data);
            answer.putAll(r.extra);
        }
        byte[] out = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", out);
    }

    /** Qiniu's form upload: multipart fields token, key (optional) and file; answers {"key","hash"}. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> fields = new HashMap<>();
        Multipart.Part file = Multipart.parse(type, body, fields);
        JSONObject answer = new JSONObject(true);
        int status = 200;
        synchronized (store) {
            String userId = store.checkUploadToken(fields.get("token"));
            if (userId == null) {
                status = 401;
                answer.put("error", "invalid upload token");
            } else if (file == null) {
                status = 400;
                answer.put("error", "file is empty");
            } else {
                Store.Upload up = store.storeUpload(userId, fields.get("key"), file.fileName, file.contentType, file.bytes);
                answer.put("key", up.key);
                answer.put("hash", up.sha1);
            }
        }
        // the upload SDK takes an answer with a request id for its storage's own
        ex.getResponseHeaders().set("X-Reqid", store.randomHex(8));
        send(ex, status, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (IllegalArgumentException | IOException e) {
                // a badly encoded pair is skipped
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static JSONArray array() {
        return new JSONArray();
    }
}
