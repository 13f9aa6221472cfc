package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own REST API, a server that can't be had here: an HTTP server on 127.0.0.1
 * whose data lives in memory, seeded from stubs/seed.json, and that does the real work of each call
 * the app makes. Errors answer {"error": {"code", "message", "validation": [{"parameter", "message"}]}}.
 * Run alone: java -cp target/test-classes stubs.ApiServer [port]; tests start it on a free port.
 */
public class ApiServer {
    /** The seeded collections (users, merchants, threads, ...), each a list of JSON objects. */
    public final Map<String, List<Map<String, Object>>> data = new ConcurrentHashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final HttpServer server;
    private volatile int failNext;

    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** One request: its path match, JSON body, query and headers. */
    public class Call {
        public final Matcher path;
        public final Map<String, Object> body;
        public final Map<String, String> query = new LinkedHashMap<>();
        final HttpExchange exchange;

        Call(Matcher path, Map<String, Object> body, HttpExchange exchange) {
            this.path = path;
            this.body = body;
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }

        public long id(int group) {
            return Long.parseLong(path.group(group));
        }

        /** The signed-in user, or null; a token the server does not know, or a revoked account, is refused. */
        public Map<String, Object> user() throws ApiError {
            String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
            String secret = exchange.getRequestHeaders().getFirst("X-Access-Token-Secret");
            if (token == null) return null;
            Long id = sessions.get(token + ":" + secret);
            if (id == null) throw new ApiError(401, 0, "You have provided an invalid token.");
            Map<String, Object> user = find("users", id);
            if (Boolean.FALSE.equals(user.get("google_connected"))) {
                throw new ApiError(401, 20042, "Your Google account is no longer connected.");
            }
            return user;
        }

        public Map<String, Object> requireUser() throws ApiError {
            Map<String, Object> user = user();
            if (user == null) throw new ApiError(401, 4010, "Authentication required.");
            return user;
        }

        public String string(String key) {
            Object value = body.get(key);
            return value == null ? null : value.toString();
        }
    }

    public static class ApiError extends Exception {
        final int status;
        final int code;
        final List<Map<String, Object>> validation = new ArrayList<>();

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        /** A 400 with one message for each named field. */
        static ApiError validation(String... parametersAndMessages) {
            ApiError error = new ApiError(400, 40001, "Validation failed.");
            for (int i = 0; i < parametersAndMessages.length; i += 2) {
                error.validation.add(object("parameter", parametersAndMessages[i], "message", parametersAndMessages[i + 1]));
            }
            return error;
        }
    }

    @SuppressWarnings("unchecked")
    private ApiServer(int port, String seed) throws IOException {
        Map<String, Object> seeded = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> entry : seeded.entrySet()) {
            data.put(entry.getKey(), new ArrayList<>((List<Map<String, Object>>) entry.getValue()));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::serve);
        Routes.register(this);
        UserRoutes.register(this);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port, System.getProperty("stubs.seed", "stubs/seed.json"));
        api.server.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("API stand-in on http://127.0.0.1:" + api.port() + "/api/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The next call answers this HTTP status (a server error) instead of its work. */
    public void failNext(int status) {
        failNext = status;
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pattern), handler});
    }

    /** Signs the user in: a new token and secret for the session. */
    Map<String, Object> signIn(Map<String, Object> user) {
        String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
        sessions.put(token + ":" + secret, ((Number) user.get("id")).longValue());
        return object("access_token", token, "access_token_secret", secret, "user", user);
    }

    public Map<String, Object> find(String collection, long id) {
        for (Map<String, Object> item : data.get(collection)) {
            if (((Number) item.get("id")).longValue() == id) return item;
        }
        return null;
    }

    Map<String, Object> require(String collection, long id) throws ApiError {
        Map<String, Object> item = find(collection, id);
        if (item == null) throw new ApiError(404, 0, "Not found.");
        return item;
    }

    /** Adds the item to the collection under the next free id. */
    synchronized Map<String, Object> insert(String collection, Map<String, Object> item) {
        List<Map<String, Object>> items = data.computeIfAbsent(collection, c -> new ArrayList<>());
        long id = 0;
        for (Map<String, Object> existing : items) id = Math.max(id, ((Number) existing.get("id")).longValue());
        item.put("id", id + 1);
        items.add(item);
        return item;
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            if (failNext != 0) {
                status = failNext;
                failNext = 0;
                throw new ApiError(status, 0, "Server error.");
            }
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> body = text.isBlank() ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(text);
            answer = null;
            boolean found = false;
            for (Object[] route : routes) {
                Matcher matcher = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(exchange.getRequestMethod()) && matcher.matches()) {
                    synchronized (this) {
                        answer = ((Handler) route[2]).handle(new Call(matcher, body, exchange));
                    }
                    found = true;
                    break;
                }
            }
            if (!found) throw new ApiError(404, 0, "No such call.");
        } catch (ApiError e) {
            status = e.status;
            Map<String, Object> error = object("code", e.code, "message", e.getMessage());
            if (!e.validation.isEmpty()) error.put("validation", e.validation);
            answer = object("error", error);
        } catch (RuntimeException e) {
            status = 500;
            answer = object("error", object("code", 0, "message", String.valueOf(e)));
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
