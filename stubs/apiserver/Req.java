/*
 * Part of the local replacement of the app's backend (see ApiServer): one request's form parameters and
 * the caller they name, and the error answer of a handler.
 */
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

class Req {

    /** A handler's refusal: answered as {"code": code, "msg": message, "data": <empty>}. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Map<String, String> params;
    /** Keys written at the top level of the answer beside "data". */
    final Map<String, Object> extra = new LinkedHashMap<>();
    private final Store store;

    Req(Store store, Map<String, String> params) {
        this.store = store;
        this.params = params;
    }

    /** The parameter, "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return !p(name).isEmpty();
    }

    int i(String name, int def) {
        try {
            return has(name) ? Integer.parseInt(p(name)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String need(String name) {
        if (!has(name)) {
            throw new ApiError(20000, "参数错误: " + name);
        }
        return p(name);
    }

    /** The caller named by "token" (a session token or, as most screens send it, the user id); 10003 if none. */
    Store.User me() {
        Store.User u = meOrNull();
        if (u == null) {
            throw new ApiError(10003, "请重新登录");
        }
        if (u.banned) {
            throw new ApiError(20009, "用户被封号");
        }
        return u;
    }

    Store.User meOrNull() {
        Store.User u = store.byToken(p("token"));
        if (u != null) {
            u.lastActive = System.currentTimeMillis();
            if (has("channel")) {
                u.channel = p("channel");
            }
            if (has("version")) {
                u.version = p("version");
            }
        }
        return u;
    }

    /** Another user named by the parameter: 20001 if unknown. */
    Store.User other(String name) {
        Store.User u = store.user(need(name));
        if (u == null) {
            throw new ApiError(20001, "用户不存在");
        }
        return u;
    }

    static ApiError err(int code, String msg) {
        return new ApiError(code, msg);
    }
}
