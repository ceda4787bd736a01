/*
 * Part of the server stand-in (stubs/server): it stands in for the staff-management server that
 * the app posts JSON to under /Staff_management_app/Home/. This file is the map from a path to
 * the handler that answers it, and the reply shapes every handler uses.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The paths the stand-in answers, each the part after /Staff_management_app/Home (the same text
 * as the app's ApiConstants, e.g. "/Login/login"). A path added with {@link #authed} is answered
 * only for a current token: the stand-in checks the request's "token" first and answers 90010
 * (expired) or 90012 (unknown, logged out) itself.
 * <p>
 * To add paths: write a class with a static register(Routes) (like {@link LoginApi}) and call it
 * from {@link StubServer#defaultRoutes()}.
 */
public final class Routes {

    /** Computes the answer to one request from the request and the data. */
    public interface Handler {
        Map<String, Object> handle(Request request, Store store) throws Exception;
    }

    static final class Route {
        final boolean needsToken;
        final Handler handler;

        Route(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();

    /** A path answered without a token check (login, version). */
    public Routes open(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
        return this;
    }

    /** A path answered only for a current token; the handler finds the session in the request. */
    public Routes authed(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
        return this;
    }

    Route find(String path) {
        return routes.get(path);
    }

    // ------------------------------------------------------------------ reply shapes

    /** A success answer: {"success":1, ...the given keys and values}. */
    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", 1);
        reply.putAll(Json.map(keysAndValues));
        return reply;
    }

    /** A failure answer: {"success":0, "code":code, "reason":reason}. */
    public static Map<String, Object> fail(int code, String reason) {
        return Json.map("success", 0, "code", code, "reason", reason);
    }
}
