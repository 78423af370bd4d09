// The backend stand-in's endpoints for site devices and cameras (jobs 16, 17).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables: doorControls (the devices, each of one project), doorControlTypes, and ptzCommands (the
 * PTZ start/stop calls the camera cloud received). A user sees the devices of his projects: those
 * he created (projects.userId) or of a company he belongs to (companies.userIds). Names shown with a
 * device (project, type, related device) are looked up when it is answered; a device with no
 * related device answers relationDoorName "-".
 */
class DeviceApi {
    // Fields the add/modify forms send, as the row keeps them.
    private static final String[] TEXT = {"name", "mac", "ip", "cameraSn", "validateCode", "relationDoorId", "monitorType", "monitorBrand", "towerHeight", "towerLength"};

    private static List<JsonObject> myProjects(StubServer s, Call c) {
        List<JsonObject> out = new ArrayList<>();
        String me = StubServer.str(c.user(), "id");
        for (JsonObject p : s.table("projects")) {
            JsonObject company = s.find("companies", "id", StubServer.str(p, "companyId"));
            boolean member = company != null && company.has("userIds") && company.get("userIds").getAsJsonArray().contains(new JsonPrimitive(me));
            if (member || me.equals(StubServer.str(p, "userId"))) out.add(p);
        }
        return out;
    }

    private static JsonObject myProject(StubServer s, Call c, String id) {
        for (JsonObject p : myProjects(s, c)) if (p.get("id").getAsString().equals(id)) return p;
        return null;
    }

    /** A devices row as model/DeviceModel. */
    private static JsonObject model(StubServer s, JsonObject row) {
        JsonObject m = row.deepCopy();
        m.addProperty("projectName", StubServer.str(s.find("projects", "id", StubServer.str(row, "projectId")), "name"));
        m.addProperty("doorControlTypeName", StubServer.str(s.find("doorControlTypes", "id", StubServer.str(row, "doorControlTypeId")), "name"));
        JsonObject related = s.find("doorControls", "id", StubServer.str(row, "relationDoorId"));
        m.addProperty("relationDoorName", related == null ? "-" : StubServer.str(related, "name"));
        // Only cameras report their online state; other devices leave it unknown.
        if ("4".equals(StubServer.str(row, "doorControlTypeId"))) {
            m.addProperty("cameraStatus", StubServer.num(row, "status"));
            if ("2".equals(StubServer.str(row, "monitorBrand"))) {
                m.addProperty("ezopenUrl", "ezopen://open.ys7.com/" + StubServer.str(row, "cameraSn") + "/1.live");
            }
        }
        return m;
    }

    /** Checks and copies the form's fields onto the row; null when all is well, else the message. */
    private static String fill(StubServer s, Call c, JsonObject row) {
        if (myProject(s, c, c.param("projectId")) == null) return "项目不存在";
        if (s.find("doorControlTypes", "id", c.param("doorControlTypeId")) == null) return "设备类型不存在";
        String name = c.param("name");
        if (name == null || name.trim().isEmpty()) return "请输入设备名称";
        String related = c.param("relationDoorId");
        if (related != null && !related.isEmpty()) {
            JsonObject door = s.find("doorControls", "id", related);
            if (door == null || !c.param("projectId").equals(StubServer.str(door, "projectId"))) return "关联设备不存在";
        }
        // One physical device (its MAC or serial number) is registered once.
        for (JsonObject other : s.table("doorControls")) {
            if (other == row) continue;
            for (String f : new String[]{"mac", "cameraSn"}) {
                String v = c.param(f);
                if (v != null && !v.isEmpty() && v.equalsIgnoreCase(StubServer.str(other, f))) {
                    return ("mac".equals(f) ? "MAC地址 " : "设备编号 ") + v + " 已被添加";
                }
            }
        }
        row.addProperty("projectId", c.param("projectId"));
        row.addProperty("doorControlTypeId", c.param("doorControlTypeId"));
        for (String f : TEXT) {
            if (c.param(f) != null) row.addProperty(f, c.param(f));
        }
        if (c.param("doorDirection") != null) row.addProperty("doorDirection", c.intParam("doorDirection", 0));
        row.addProperty("updateTime", System.currentTimeMillis());
        return null;
    }

    static void routes(StubServer s) {
        // model/DeviceFilterModel: the device types, the online states and the user's projects whose name holds projectKey.
        s.route("GET", "conditions/center/company/doorControl", c -> {
            JsonObject filter = new JsonObject();
            JsonArray types = new JsonArray();
            for (JsonObject t : s.table("doorControlTypes")) types.add(t);
            filter.add("doorControlTypes", types);
            JsonArray status = new JsonArray();
            String[] names = {"离线", "在线"};
            for (int i = 0; i < names.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(i));
                o.addProperty("value", String.valueOf(i));
                o.addProperty("name", names[i]);
                status.add(o);
            }
            filter.add("status", status);
            JsonArray projects = new JsonArray();
            String key = c.param("projectKey");
            for (JsonObject p : myProjects(s, c)) {
                if (key != null && !StubServer.str(p, "name").contains(key)) continue;
                JsonObject o = new JsonObject();
                o.add("id", p.get("id"));
                o.add("name", p.get("name"));
                projects.add(o);
            }
            filter.add("projects", projects);
            return StubServer.ok(filter);
        });

        // Page of model/DeviceModel: the devices of the user's projects, narrowed by projectId, doorControlTypeId and status.
        s.route("POST", "doorControl/findDoorControl", c -> {
            List<JsonObject> mine = myProjects(s, c);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : c.rows("doorControls", "projectId", "doorControlTypeId", "status")) {
                if (mine.contains(s.find("projects", "id", StubServer.str(row, "projectId")))) out.add(model(s, row));
            }
            return StubServer.ok(c.page(out));
        });

        // model/BidZbfFilterModel.monitors: the user's projects that have cameras (type 4), with their count.
        s.route("GET", "conditions/center/company/monitors", c -> {
            JsonArray monitors = new JsonArray();
            for (JsonObject p : myProjects(s, c)) {
                int n = 0;
                for (JsonObject row : s.table("doorControls")) {
                    if (p.get("id").getAsString().equals(StubServer.str(row, "projectId")) && "4".equals(StubServer.str(row, "doorControlTypeId"))) n++;
                }
                if (n == 0) continue;
                JsonObject m = new JsonObject();
                m.add("projectId", p.get("id"));
                m.add("projectName", p.get("name"));
                m.addProperty("monitorNum", n);
                monitors.add(m);
            }
            JsonObject filter = new JsonObject();
            filter.add("monitors", monitors);
            return StubServer.ok(filter);
        });

        // The devices of one type in a project, as model/StatusModel (id, name), to relate a device to.
        s.route("GET", "doorControl/findDoors/{projectId}", c -> {
            if (myProject(s, c, c.param("projectId")) == null) return StubServer.fail("项目不存在");
            JsonArray doors = new JsonArray();
            for (JsonObject row : c.rows("doorControls", "projectId", "doorControlTypeId")) {
                JsonObject o = new JsonObject();
                o.add("id", row.get("id"));
                o.add("name", row.get("name"));
                doors.add(o);
            }
            return StubServer.ok(doors);
        });

        s.route("POST", "doorControl", c -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", "dv" + StubServer.newId());
            String error = fill(s, c, row);
            if (error != null) return StubServer.fail(error);
            row.addProperty("status", 0);
            if ("4".equals(c.param("doorControlTypeId"))) {
                // The camera cloud's access token for the new camera, and its channel.
                row.addProperty("monitorToken", StubServer.newId());
                row.addProperty("channelNo", 1);
            }
            s.table("doorControls").add(0, row);
            return StubServer.ok(null);
        });

        s.route("PUT", "doorControl", c -> {
            JsonObject row = s.find("doorControls", "id", c.param("id"));
            if (row == null || myProject(s, c, StubServer.str(row, "projectId")) == null) return StubServer.fail("设备不存在");
            if (c.param("id").equals(c.param("relationDoorId"))) return StubServer.fail("关联设备不存在");
            String error = fill(s, c, row);
            return error == null ? StubServer.ok(null) : StubServer.fail(error);
        });

        // Removes the device; devices related to it are left with no related device.
        s.route("DELETE", "doorControl/{id}", c -> {
            JsonObject row = s.find("doorControls", "id", c.param("id"));
            if (row == null || myProject(s, c, StubServer.str(row, "projectId")) == null) return StubServer.fail("设备不存在");
            s.table("doorControls").remove(row);
            for (JsonObject other : s.table("doorControls")) {
                if (c.param("id").equals(StubServer.str(other, "relationDoorId"))) other.remove("relationDoorId");
            }
            return StubServer.ok(null);
        });

        // The camera cloud's PTZ calls (form: accessToken, deviceSerial, channelNo, direction[, speed]),
        // answered as that cloud does: {code, msg}, code "200" when the token is the camera's.
        for (String action : new String[]{"start", "stop"}) {
            s.open("POST", "api/lapp/device/ptz/" + action, c -> {
                JsonObject reply = new JsonObject();
                JsonObject camera = s.find("doorControls", "cameraSn", c.param("deviceSerial"));
                if (camera == null || !StubServer.str(camera, "monitorToken").equals(c.param("accessToken"))) {
                    reply.addProperty("code", "20002");
                    reply.addProperty("msg", "设备不存在或无权操作");
                    return reply;
                }
                JsonObject cmd = new JsonObject();
                cmd.addProperty("deviceSerial", c.param("deviceSerial"));
                cmd.addProperty("channelNo", c.intParam("channelNo", 1));
                cmd.addProperty("direction", c.intParam("direction", 0));
                cmd.addProperty("speed", c.intParam("speed", 1));
                cmd.addProperty("action", action);
                s.table("ptzCommands").add(cmd);
                reply.addProperty("code", "200");
                reply.addProperty("msg", "操作成功");
                return reply;
            });
        }
    }
}
