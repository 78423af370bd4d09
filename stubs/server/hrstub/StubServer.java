// Stand-in for the app's backend API server (not to be had here): answers the endpoints the app's jobs call, from state kept in memory and seeded from the data files in seed/
package hrstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Each job's endpoints live in one class with a static routes(StubServer) that registers them with
 * route (needs a signed-in session) or open (no session); routes() below lists those classes.
 * State: tables (name -> rows, seeded from the top-level arrays of each seed/*.json, files of one
 * table adding up), sessions, stored files.
 * Handlers run one at a time and return an envelope (ok, fail, net), a JsonObject, or byte[].
 */
public class StubServer {
    public static final int OK = 10000;
    public static final int LOGIN_LOST = 60000;
    public static final int FAIL = 40000;
    public static final String SEED = "stubs/server/seed";
    static final Gson gson = new Gson();

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        String method;
        String[] parts;
        boolean open;
        Handler handler;
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>(); // SESSION cookie -> user id
    final Map<String, String> tokens = new HashMap<>();   // ZrappToken -> SESSION
    final Set<String> uploadTokens = new HashSet<>();
    public final Map<String, byte[]> files = new HashMap<>(); // stored uploads by key

    private void routes() {
        UserApi.routes(this);
        UploadApi.routes(this);
        PlaceApi.routes(this);
        AccountApi.routes(this);
        HomeApi.routes(this);
        MessageApi.routes(this);
        ProjectApi.routes(this);
        LaborApi.routes(this);
        ContractApi.routes(this);
        AttendanceApi.routes(this);
        NoticeApi.routes(this);
        DeviceApi.routes(this);
        BlogApi.routes(this);
        MeApi.routes(this);
        FaceApi.routes(this);
    }

    private StubServer(int port, String seed) throws IOException {
        List<java.nio.file.Path> files = new ArrayList<>();
        if (Files.isDirectory(Paths.get(seed))) {
            try (java.util.stream.Stream<java.nio.file.Path> list = Files.list(Paths.get(seed))) {
                list.filter(f -> f.toString().endsWith(".json")).sorted().forEach(files::add);
            }
        } else {
            files.add(Paths.get(seed));
        }
        for (java.nio.file.Path file : files) {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    table(e.getKey()).add(row.getAsJsonObject());
                }
            }
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hrstub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) {
        return start(port, SEED);
    }

    public static StubServer start(int port, String seed) {
        try {
            return new StubServer(port, seed);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Args: [port, default 8080] [seed folder or file, default stubs/server/seed]. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : SEED);
        System.out.println("hrstub listening on http://127.0.0.1:" + server.port());
    }

    // region routing
    public void route(String method, String pattern, Handler handler) {
        add(method, pattern, false, handler);
    }

    public void open(String method, String pattern, Handler handler) {
        add(method, pattern, true, handler);
    }

    private void add(String method, String pattern, boolean open, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.parts = pattern.split("/", -1);
        r.open = open;
        r.handler = handler;
        routes.add(r);
    }

    /** The matching route with the most literal segments; its {vars} go into vars. */
    private Route find(String method, String path, Map<String, String> vars) {
        String[] parts = path.split("/", -1);
        Route best = null;
        int bestScore = -1;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != parts.length) continue;
            Map<String, String> v = new HashMap<>();
            int score = 0;
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                String p = r.parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    v.put(p.substring(1, p.length() - 1), parts[i]);
                } else if (p.equals(parts[i])) {
                    score++;
                } else {
                    match = false;
                }
            }
            if (match && score > bestScore) {
                best = r;
                bestScore = score;
                vars.clear();
                vars.putAll(v);
            }
        }
        return best;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        Call call = null;
        try {
            call = new Call(this, ex);
            synchronized (this) {
                Route r = find(call.method, call.path, call.vars);
                if (r == null) {
                    call.status = 404;
                    reply = fail("no such endpoint: " + call.method + " /" + call.path);
                } else if (!r.open && call.user() == null) {
                    reply = result(LOGIN_LOST, "登录已失效，请重新登录", null);
                } else {
                    reply = r.handler.handle(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(String.valueOf(e));
            if (call != null) call.status = 500;
        }
        byte[] out;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(call == null ? 500 : call.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
    // endregion

    // region state
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of a table whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, field))) return row;
        }
        return null;
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Opens a session for a user: the SESSION cookie value, with a ZrappToken bound to it. */
    public String newSession(String userId) {
        String session = newId();
        sessions.put(session, userId);
        tokens.put(newId(), session);
        return session;
    }

    public String tokenOf(String session) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(session)) return e.getKey();
        }
        return null;
    }

    public void endSession(String session) {
        sessions.remove(session);
        tokens.values().remove(session);
    }
    // endregion

    // region envelopes and row fields
    /** model/Result: code 10000 success, 60000 login lost, anything else a failure with msg. */
    public static JsonObject result(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", gson.toJsonTree(data));
        return o;
    }

    public static JsonObject ok(Object data) {
        return result(OK, "成功", data);
    }

    public static JsonObject fail(String msg) {
        return result(FAIL, msg, null);
    }

    /** entry/NetResult (the Volley path and appversion/forceUpdate): code 1 is success, the payload is obj. */
    public static JsonObject net(int code, String msg, Object obj) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("obj", gson.toJsonTree(obj));
        return o;
    }

    public static String str(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static long num(JsonObject row, String field) {
        String s = str(row, field);
        return s == null || s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }
    // endregion
}
