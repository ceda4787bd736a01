/*
 * The server stand-in (stubs/server): it stands in for the staff-management server that the app
 * posts JSON to under https://<host>/Staff_management_app/Home/<Area>/<action> (the hosts written
 * in the app are placeholders). Plain JDK only (com.sun.net.httpserver); the data comes from
 * seed.json beside this folder and is kept in memory. Each path computes its answer from the
 * request and the data.
 *
 * Alone, from the project root:
 *   javac -d /tmp/stubserver stubs/server/stubserver/*.java && java -cp /tmp/stubserver stubserver.StubServer 8080
 * and run the app with -Dfiirich.server=http://127.0.0.1:8080 (OkHttpUtil).
 * In tests: int port = StubServer.start(0); ... StubServer.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Starts and stops the stand-in, and routes each request to its handler. */
public final class StubServer {

    /** Every path of the app's server starts with this. */
    public static final String PREFIX = "/Staff_management_app/Home";
    /** The system property naming another seed file. */
    public static final String SEED_PROPERTY = "stubserver.seed";
    /** The system property naming the address to listen on (default 127.0.0.1). */
    public static final String HOST_PROPERTY = "stubserver.host";
    /** Set to "false" to silence the request log. */
    public static final String LOG_PROPERTY = "stubserver.log";

    private static final int LOG_KEEP = 1000;

    /** A request served, kept for tests: what came in and what went out. */
    public static final class Served {
        public final String route;
        public final Map<String, Object> params;
        /** Files of a multipart upload, by part name ("file"). */
        public final Map<String, Request.Upload> uploads;
        public final int status;
        public final Map<String, Object> reply;

        Served(String route, Map<String, Object> params, Map<String, Request.Upload> uploads, int status,
               Map<String, Object> reply) {
            this.route = route;
            this.params = params;
            this.uploads = uploads;
            this.status = status;
            this.reply = reply;
        }
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static Routes routes;
    private static final List<Served> served = new ArrayList<>();

    private StubServer() {
    }

    /** The paths the stand-in serves. Later areas add their register(...) call here. */
    public static Routes defaultRoutes() {
        Routes r = new Routes();
        LoginApi.register(r);
        VersionApi.register(r);
        OrganizationApi.register(r);
        OperatorApi.register(r);
        RegisterApi.register(r);
        MineApi.register(r);
        MessageApi.register(r);
        TeamApi.register(r);
        SpecialNoticeApi.register(r);
        FaceApi.register(r);
        StatisticsApi.register(r);
        VisitorApi.register(r);
        AttendanceApi.register(r);
        WorkDynamicsApi.register(r);
        SearchApi.register(r);
        SignatureApi.register(r);
        PeopleApi.register(r);
        OnOffApi.register(r);
        GoodsApi.register(r);
        HomeApi.register(r);
        return r;
    }

    // ------------------------------------------------------------------ start and stop

    /**
     * Starts the stand-in on the port (0: a free one) with fresh data from the seed file, and
     * returns the port it listens on. A stand-in already running is stopped first.
     */
    public static int start(int port) throws IOException {
        return start(port, null);
    }

    /** As {@link #start(int)}, with the seed file given (null: found as described in the README). */
    public static synchronized int start(int port, Path seedFile) throws IOException {
        stop();
        Path seed = seedFile != null ? seedFile : findSeed();
        store = new Store(seed);
        routes = defaultRoutes();
        synchronized (served) {
            served.clear();
        }
        String host = System.getProperty(HOST_PROPERTY, "127.0.0.1");
        HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 0);
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(executor);
        s.createContext("/", StubServer::handle);
        s.start();
        server = s;
        log("listening on http://" + host + ":" + port() + PREFIX + "/ (seed " + seed + ")");
        return port();
    }

    /** Stops the stand-in if it runs; its data is dropped. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            log("stopped");
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The port listened on; -1 when stopped. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value for the app's -Dfiirich.server. */
    public static synchronized String baseUrl() {
        return server == null ? null : "http://" + server.getAddress().getHostString() + ":" + port();
    }

    /** The running stand-in's data (tests may read and change it). */
    public static synchronized Store store() {
        return store;
    }

    /** The requests served since the start, oldest first. */
    public static List<Served> served() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    /** The last request served on a route ("/Login/login"), or null. */
    public static Served lastServed(String route) {
        synchronized (served) {
            for (int i = served.size() - 1; i >= 0; i--) {
                if (served.get(i).route.equals(route)) {
                    return served.get(i);
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ requests

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        int status = 200;
        Map<String, Object> reply;
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, Request.Upload> uploads = new LinkedHashMap<>();
        Store.StoredFile file = "GET".equals(method) ? store.file(path) : null;
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", file.contentType);
            exchange.sendResponseHeaders(200, file.data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file.data);
            }
            log("GET " + path + " -> 200 (" + file.data.length + " bytes)");
            return;
        }
        try {
            Routes.Route target = path.startsWith(PREFIX) ? routes.find(route) : null;
            byte[] body = readAll(exchange.getRequestBody());
            if (target == null) {
                status = 404;
                reply = Routes.fail(Store.CODE_NOT_FOUND, "接口不存在：" + path);
            } else {
                Request request = null;
                try {
                    request = Request.parse(route, method, exchange.getRequestURI().getRawQuery(),
                            exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    params = request.params;
                    uploads = request.uploads;
                } catch (IllegalArgumentException e) {
                    status = 400;
                }
                reply = request == null
                        ? Routes.fail(Store.CODE_MISSING_PARAMETER, "请求格式错误")
                        : answer(target, request);
            }
        } catch (Exception e) {
            status = 500;
            reply = Routes.fail(500, "服务器错误：" + e);
            e.printStackTrace();
        }
        // Recorded before the answer goes out, so a caller that has the answer finds the request.
        record(method, route, params, uploads, status, reply);
        respond(exchange, status, reply);
    }

    private static Map<String, Object> answer(Routes.Route target, Request request) throws Exception {
        Store data = store;
        if (target.needsToken) {
            Store.TokenCheck check = data.checkToken(request.str("token"));
            if (!check.ok()) {
                return Routes.fail(check.code, check.reason);
            }
            request.session = check.session;
        }
        synchronized (data) {
            return target.handler.handle(request, data);
        }
    }

    private static void respond(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void record(String method, String route, Map<String, Object> params,
                               Map<String, Request.Upload> uploads, int status, Map<String, Object> reply) {
        synchronized (served) {
            served.add(new Served(route, params, uploads, status, reply));
            if (served.size() > LOG_KEEP) {
                served.remove(0);
            }
        }
        Map<String, Object> shown = new LinkedHashMap<>(params);
        for (String secret : new String[]{"password", "oldPassword", "newPassword"}) {
            if (shown.containsKey(secret)) {
                shown.put(secret, "***");
            }
        }
        String answer = Json.write(reply);
        if (answer.length() > 300) {
            answer = answer.substring(0, 300) + "...";
        }
        for (Request.Upload upload : uploads.values()) {
            shown.put(upload.field, upload.fileName + " (" + upload.data.length + " bytes, " + upload.contentType + ")");
        }
        log(method + " " + route + " " + Json.write(shown) + " -> " + status + " " + answer);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void log(String message) {
        if (!"false".equalsIgnoreCase(System.getProperty(LOG_PROPERTY))) {
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
            System.out.println("[StubServer " + time + "] " + message);
        }
    }

    // ------------------------------------------------------------------ the seed file

    /**
     * The seed: the file named by -Dstubserver.seed, else stubs/server/seed.json found from the
     * working directory or any folder above it, else the same found above the folder this class
     * was loaded from (target/test-classes in a Maven build).
     */
    static Path findSeed() {
        String named = System.getProperty(SEED_PROPERTY);
        if (named != null && !named.isEmpty()) {
            return Paths.get(named);
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: the working directory must do
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path candidate = dir.endsWith(Paths.get("stubs", "server"))
                        ? dir.resolve("seed.json")
                        : dir.resolve("stubs").resolve("server").resolve("seed.json");
                if (Files.isRegularFile(candidate)) {
                    return candidate;
                }
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + starts
                + "; name it with -D" + SEED_PROPERTY + "=<file>");
    }

    // ------------------------------------------------------------------ alone

    /** java -cp <classes> stubserver.StubServer [port (default 8080)] [seed file] */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && (args[0].equals("-h") || args[0].equals("--help"))) {
            System.out.println("usage: java -cp <classes> stubserver.StubServer [port] [seed.json]");
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? new File(args[1]).toPath() : null;
        start(port, seed);
        System.out.println("Point the app at it with -D" + "fiirich.server=" + baseUrl()
                + "   (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
