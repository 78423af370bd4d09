// One request to the backend stand-in: its parameters, body, session and reply headers, with the paging and filtering helpers.
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {
    public final String method;
    public final String path; // without the leading '/'
    public int status = 200;
    final Map<String, String> vars = new HashMap<>();
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final byte[] bytes;
    private JsonObject json = new JsonObject();
    private final HttpExchange ex;
    private final StubServer server;

    Call(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath().substring(1);
        query = decode(ex.getRequestURI().getRawQuery());
        bytes = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form = type.contains("x-www-form-urlencoded") ? decode(new String(bytes, StandardCharsets.UTF_8)) : new HashMap<>();
        if (type.contains("json") && bytes.length > 0) {
            JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (e.isJsonObject()) json = e.getAsJsonObject();
        }
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A request value by name: path variable, query, form field, then JSON body field. */
    public String param(String name) {
        if (vars.containsKey(name)) return vars.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        return StubServer.str(json, name);
    }

    public int intParam(String name, int def) {
        String s = param(name);
        return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
    }

    /** The JSON body (empty when the body is not a JSON object). */
    public JsonObject body() {
        return json;
    }

    public byte[] bytes() {
        return bytes;
    }

    public void header(String name, String value) {
        ex.getResponseHeaders().add(name, value);
    }

    /** The session the request carries (SESSION cookie, else its ZrappToken), live or not. */
    public String session() {
        String session = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String h : cookies) {
                for (String part : h.split(";")) {
                    if (part.trim().startsWith("SESSION=")) session = part.trim().substring(8);
                }
            }
        }
        if (session != null && server.sessions.containsKey(session)) return session;
        String token = ex.getRequestHeaders().getFirst("ZrappToken");
        return token != null && server.tokens.containsKey(token) ? server.tokens.get(token) : session;
    }

    /** The signed-in user's row, or null. */
    public JsonObject user() {
        String session = session();
        return session == null ? null : server.find("users", "id", server.sessions.get(session));
    }

    /** Rows of a table whose fields equal this request's values of the same names; absent or empty values don't filter. */
    public List<JsonObject> rows(String table, String... fields) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : server.table(table)) {
            boolean match = true;
            for (String f : fields) {
                String v = param(f);
                if (v != null && !v.isEmpty() && !v.equals(StubServer.str(row, f))) match = false;
            }
            if (match) out.add(row);
        }
        return out;
    }

    /** model/Page of the rows: page `page` (from 0) of `size` (default 10), and whether it is the last. */
    public JsonObject page(List<JsonObject> rows) {
        int size = Math.max(1, intParam("size", 10));
        int from = Math.min(rows.size(), Math.max(0, intParam("page", 0)) * size);
        int to = Math.min(rows.size(), from + size);
        JsonArray content = new JsonArray();
        for (JsonObject row : rows.subList(from, to)) content.add(row);
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("last", to >= rows.size());
        return page;
    }
}
