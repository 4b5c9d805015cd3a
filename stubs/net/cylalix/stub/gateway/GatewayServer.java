package net.cylalix.stub.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the product's app gateway (the server behind {@code R.string.opengatewayurl}),
 * which can't be had: a plain HTTP server on 127.0.0.1 built on the JDK's
 * {@code com.sun.net.httpserver}. It answers from the data files in its data folder.
 * <p>
 * Endpoints: {@link #VERSION_PATH} ({@link VersionEndpoint}), {@link #USER_SIG_PATH}
 * ({@link UserSigEndpoint}), {@link #FILES_PATH} ({@link FileEndpoint}), {@link #SESSION_TOKEN_PATH}
 * and {@link #COS_TOKEN_PATH} ({@link SessionTokenEndpoint}), {@link #FILE_CENTER_PATH}
 * ({@link FileCenterEndpoint}) and, at the root, the storage buckets ({@link ObjectStore}). To add one, write a
 * {@link JsonEndpoint} (or any {@link HttpHandler}) and add a {@link #route} line in
 * {@link #GatewayServer(File)}.
 * <p>
 * Start: {@code new GatewayServer(dataDir).start(0)} returns the port (0 = any free port);
 * {@link #stop()} ends it. From a shell, see {@link #main}.
 */
public class GatewayServer {

    public static final String VERSION_PATH = "/bmp-xwpx-api/version/getLatestVersionInfo";
    public static final String USER_SIG_PATH = "/bmp-xwpx-api/user/getUserSigByUsessionid";
    public static final String FILES_PATH = "/files/";
    public static final String SESSION_TOKEN_PATH = "/bmp-xwpx-api/user/getSessionTokenRequestV2";
    public static final String COS_TOKEN_PATH = "/bmp-xwpx-api/user/getCosSessionToken";
    public static final String FILE_CENTER_PATH = "/bmp-xwpx-api/fileCenter/saveResource";

    /** The data folder that ships beside this class. */
    public static final String DEFAULT_DATA_DIR = "stubs/net/cylalix/stub/gateway/data";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final File dataDir;
    private final Map<String, HttpHandler> routes = new LinkedHashMap<>();
    /** usessionid → IM user id of the session's user. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final ObjectStore objectStore = new ObjectStore();
    private HttpServer server;
    private ExecutorService executor;

    public GatewayServer(File dataDir) {
        this.dataDir = dataDir;
        route(VERSION_PATH, new VersionEndpoint(this));
        route(USER_SIG_PATH, new UserSigEndpoint(this));
        route(FILES_PATH, new FileEndpoint(this));
        route(SESSION_TOKEN_PATH, new SessionTokenEndpoint(this, false));
        route(COS_TOKEN_PATH, new SessionTokenEndpoint(this, true));
        route(FILE_CENTER_PATH, new FileCenterEndpoint(this));
        route("/", objectStore);
        File sessionFile = new File(dataDir, "sessions.json");
        if (sessionFile.isFile()) {
            try (Reader reader = Files.newBufferedReader(sessionFile.toPath(), StandardCharsets.UTF_8)) {
                Map<String, String> table = GSON.fromJson(reader,
                        new TypeToken<Map<String, String>>() { }.getType());
                if (table != null) {
                    sessions.putAll(table);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + sessionFile, e);
            }
        }
    }

    /** Serves {@code path} (and the paths under it when it ends with "/") with the handler. */
    public synchronized GatewayServer route(String path, HttpHandler handler) {
        routes.put(path, handler);
        if (server != null) {
            server.createContext(path, handler);
        }
        return this;
    }

    /** Binds 127.0.0.1 on the port (0 = any free one) and returns the port bound. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
            server.createContext(route.getKey(), route.getValue());
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "gateway-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** The gateway setting that points the app at this server. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public File getDataDir() {
        return dataDir;
    }

    /** The buckets that uploads go to. */
    public ObjectStore getObjectStore() {
        return objectStore;
    }

    /** Records that {@code usessionid} is a session of the IM user {@code userId}. */
    public void putSession(String usessionid, String userId) {
        sessions.put(usessionid, userId);
    }

    /** The IM user id of the session, or null when the gateway knows no such session. */
    public String userOf(String usessionid) {
        return usessionid == null ? null : sessions.get(usessionid);
    }

    /** Base URL as the caller reached it, for absolute links in answers. */
    static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** The request's fields: the query string and, for POST, the url-encoded form body. */
    static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            parseForm(body.toString(StandardCharsets.UTF_8.name()), fields);
        }
        return fields;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * An endpoint that answers the gateway's JSON envelope
     * {@code {"retCode":"000000","retDesc":...,"data":{...}}}; {@link #answer} gets the request's
     * fields and returns the envelope, made with {@link #ok} or {@link #fail}.
     */
    public abstract static class JsonEndpoint implements HttpHandler {

        protected final GatewayServer gateway;

        protected JsonEndpoint(GatewayServer gateway) {
            this.gateway = gateway;
        }

        protected abstract Map<String, Object> answer(Map<String, String> fields, HttpExchange exchange)
                throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                Map<String, Object> envelope;
                try {
                    envelope = answer(fields(exchange), exchange);
                } catch (Exception e) {
                    envelope = fail("999999", "服务器错误: " + e);
                }
                send(exchange, 200, "application/json;charset=UTF-8",
                        GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }

        protected static Map<String, Object> ok(Object data) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("retCode", "000000");
            envelope.put("retDesc", "成功");
            envelope.put("data", data);
            return envelope;
        }

        protected static Map<String, Object> fail(String retCode, String retDesc) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("retCode", retCode);
            envelope.put("retDesc", retDesc);
            return envelope;
        }
    }

    /** {@code [port [dataDir]]}: serves until the process is ended; port 0 picks a free one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        GatewayServer gateway = new GatewayServer(dataDir);
        gateway.start(port);
        System.out.println("gateway stand-in on " + gateway.getUrl() + " (data " + dataDir.getAbsolutePath() + ")");
    }
}
