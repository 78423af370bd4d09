// The backend stand-in's endpoints for messages (job 4).
package hrstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * messages rows are model/MessageModel plus messageType (0 system, 1 pushed to the user); each
 * belongs to its receiver (receiveId). status 0 unread, 1 read.
 */
class MessageApi {
    /** The signed-in user's messages, newest first. */
    private static List<JsonObject> mine(StubServer s, Call c) {
        String me = StubServer.str(c.user(), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : s.table("messages")) {
            if (me.equals(StubServer.str(row, "receiveId"))) rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(StubServer.num(b, "updateTime"), StubServer.num(a, "updateTime")));
        return rows;
    }

    /** The signed-in user's messages named by id_s (ids joined by commas), or null when one is not the user's. */
    private static List<JsonObject> named(StubServer s, Call c) {
        String ids = c.param("id_s");
        if (ids == null || ids.isEmpty()) return null;
        List<JsonObject> mine = mine(s, c);
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject found = null;
            for (JsonObject row : mine) if (id.trim().equals(StubServer.str(row, "id"))) found = row;
            if (found == null) return null;
            rows.add(found);
        }
        return rows;
    }

    static void routes(StubServer s) {
        // Page of model/MessageModel: messageType filters when given (the home asks for all).
        s.route("POST", "message/findAll", c -> {
            String type = c.param("messageType");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : mine(s, c)) {
                if (type == null || type.isEmpty() || StubServer.num(row, "messageType") == Long.parseLong(type)) rows.add(row);
            }
            return StubServer.ok(c.page(rows));
        });

        s.route("GET", "message/markAll", c -> {
            for (JsonObject row : mine(s, c)) row.addProperty("status", 1);
            return StubServer.ok(null);
        });

        s.route("PUT", "message/mark", c -> {
            List<JsonObject> rows = named(s, c);
            if (rows == null) return StubServer.fail("消息不存在");
            for (JsonObject row : rows) row.addProperty("status", 1);
            return StubServer.ok("");
        });

        s.route("DELETE", "message", c -> {
            List<JsonObject> rows = named(s, c);
            if (rows == null) return StubServer.fail("消息不存在");
            s.table("messages").removeAll(rows);
            return StubServer.ok("");
        });
    }
}
