// The backend stand-in's endpoints for attendance, clerks and workers (jobs 10, 11).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A general contractor (type 0) owns projects (projects.userId); a project has biddings, each with its
 * labor company (biddings.laborUserId, a type 1 user) and its contractor (biddings.contractorUserId,
 * a type 2 user, named by contractorName).
 * projectmembers (shared with LaborApi's worker records): a person's place in a bidding, with status
 * 6 member, 4 waiting to join (入职待审核), 7 waiting to leave (离职待审核), 5 left, 1 refused.
 * attendance: one clock-in of a user in a bidding, daysAgo days before today; valid or not, and
 * leftSite once he clocked out. clockInSettings and clockInPoints: a project's mobile clock-in
 * settings and points.
 */
class AttendanceApi {
    static final int MEMBER = 6, JOINING = 4, LEAVING = 7, LEFT = 5;

    static void routes(StubServer s) {
        // region attendance
        // model/AttendanceZbfModel of one of the user's projects, per bidding: on site now (a valid
        // clock-in today, not clocked out), clocked in today, and members.
        s.route("POST", "attendance/findCharSumAll", c -> {
            JsonObject project = ownProject(s, c, c.param("projectId"));
            if (project == null) return StubServer.fail("项目不存在");
            JsonArray now = new JsonArray(), today = new JsonArray(), members = new JsonArray();
            for (JsonObject bidding : s.table("biddings")) {
                if (!id(project).equals(StubServer.str(bidding, "projectId"))) continue;
                List<JsonObject> in = new ArrayList<>();
                in.add(bidding);
                now.add(people(bidding, onSite(s, in, true)));
                today.add(people(bidding, onSite(s, in, false)));
                members.add(people(bidding, members(s, in).size()));
            }
            JsonObject data = new JsonObject();
            data.add("nowNum", now);
            data.add("todayNum", today);
            data.add("projectMembers", members);
            return StubServer.ok(data);
        });

        // Page of model/AttendanceModel: the user's projects whose name holds searchKey, with today's
        // clocked-in people (validCount) and members (total).
        s.route("POST", "attendance/statistics/page", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject project : ownProjects(s, c)) {
                List<JsonObject> biddings = biddingsOf(s, id(project));
                JsonObject row = new JsonObject();
                row.addProperty("projectId", id(project));
                row.addProperty("projectName", StubServer.str(project, "name"));
                row.addProperty("validCount", onSite(s, biddings, false));
                row.addProperty("total", members(s, biddings).size());
                rows.add(row);
            }
            return StubServer.ok(c.page(rows));
        });

        // model/DutyCharModel for each of the last 30 days (oldest first): clock-ins and valid ones in
        // the user's projects whose name holds searchKey.
        s.route("GET", "attendance/statisticsAttendance", c -> {
            Set<String> projects = new HashSet<>();
            for (JsonObject project : ownProjects(s, c)) projects.add(id(project));
            JsonArray days = new JsonArray();
            for (int ago = 29; ago >= 0; ago--) {
                int total = 0, valid = 0;
                for (JsonObject row : s.table("attendance")) {
                    if (StubServer.num(row, "daysAgo") != ago || !projects.contains(StubServer.str(row, "projectId"))) continue;
                    total++;
                    if (row.get("valid").getAsBoolean()) valid++;
                }
                JsonObject day = new JsonObject();
                day.addProperty("createTime", LocalDate.now().minusDays(ago).toString());
                day.addProperty("total", total);
                day.addProperty("validCount", valid);
                days.add(day);
            }
            return StubServer.ok(days);
        });

        // model/AttendanceZygsModel: the general contractors (laborKey), projects (projectKey) and
        // contractors (contractorKey) of the biddings the labor company or contractor works in.
        s.route("GET", "conditions/center/labor/attendance", c -> {
            Map<String, JsonObject> companies = new LinkedHashMap<>(), projects = new LinkedHashMap<>(), contractors = new LinkedHashMap<>();
            for (JsonObject bidding : workBiddings(s, c)) {
                JsonObject project = s.find("projects", "id", StubServer.str(bidding, "projectId"));
                JsonObject company = s.find("companies", "id", StubServer.str(project, "companyId"));
                if (company != null && holds(company, "simpleName", c.param("laborKey"))) {
                    companies.put(id(company), option("id", id(company), "simpleName", StubServer.str(company, "simpleName")));
                }
                if (holds(project, "name", c.param("projectKey"))) {
                    projects.put(id(project), option("id", id(project), "name", StubServer.str(project, "name")));
                }
                if (holds(bidding, "contractorName", c.param("contractorKey"))) {
                    String user = StubServer.str(bidding, "contractorUserId");
                    JsonObject contractor = option("id", user, "name", StubServer.str(bidding, "contractorName"));
                    contractor.addProperty("userId", user);
                    contractors.put(user, contractor);
                }
            }
            JsonObject data = new JsonObject();
            data.add("companys", StubServer.gson.toJsonTree(companies.values()));
            data.add("projects", StubServer.gson.toJsonTree(projects.values()));
            data.add("contractors", StubServer.gson.toJsonTree(contractors.values()));
            return StubServer.ok(data);
        });

        // model/AttendanceModel for each bidding the labor company or contractor works in, narrowed by
        // companyId, projectId, contractorId and searchKey (bidding or project name).
        s.route("POST", "attendance/quotedpricepage", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject bidding : workBiddings(s, c)) {
                JsonObject project = s.find("projects", "id", StubServer.str(bidding, "projectId"));
                if (!matches(c, "companyId", StubServer.str(project, "companyId")) || !matches(c, "projectId", id(project))
                        || !matches(c, "contractorId", StubServer.str(bidding, "contractorUserId"))) continue;
                String key = c.param("searchKey");
                if (key != null && !holds(bidding, "name", key) && !holds(project, "name", key)) continue;
                rows.add(biddingAttendance(s, bidding, project));
            }
            return StubServer.ok(rows);
        });

        // model/AttendanceModel for each bidding the worker clocked in at this month: days with a
        // valid clock-in (validDay), the other days of the month so far (restDay), and the bidding's
        // clocked-in people today and members.
        s.route("POST", "attendance/monthsum", c -> {
            String me = id(c.user());
            int dayOfMonth = LocalDate.now().getDayOfMonth();
            Map<String, Set<Long>> days = new LinkedHashMap<>();
            for (JsonObject row : s.table("attendance")) {
                long ago = StubServer.num(row, "daysAgo");
                if (!me.equals(StubServer.str(row, "userId")) || ago >= dayOfMonth) continue;
                Set<Long> valid = days.computeIfAbsent(StubServer.str(row, "biddingsId"), k -> new HashSet<>());
                if (row.get("valid").getAsBoolean()) valid.add(ago);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, Set<Long>> e : days.entrySet()) {
                JsonObject bidding = s.find("biddings", "id", e.getKey());
                JsonObject row = biddingAttendance(s, bidding, s.find("projects", "id", StubServer.str(bidding, "projectId")));
                row.addProperty("validDay", e.getValue().size());
                row.addProperty("restDay", dayOfMonth - e.getValue().size());
                rows.add(row);
            }
            return StubServer.ok(rows);
        });
        // endregion

        // region clock-in settings
        // model/ClockInSetting of one of the user's projects; unset values stay null.
        s.route("GET", "attendancesetting/getClockInSetting/{projectId}", c -> {
            JsonObject project = ownProject(s, c, c.param("projectId"));
            if (project == null) return StubServer.fail("项目不存在");
            JsonObject data = new JsonObject();
            JsonObject setting = s.find("clockInSettings", "projectId", id(project));
            if (setting != null) {
                data.add("allowMobileSign", setting.get("allowMobileSign"));
                data.add("locateRange", setting.get("locateRange"));
            }
            JsonArray points = new JsonArray();
            for (JsonObject point : s.table("clockInPoints")) {
                if (id(project).equals(StubServer.str(point, "projectId"))) points.add(point);
            }
            data.add("pointList", points);
            return StubServer.ok(data);
        });

        s.route("POST", "attendancesetting/modifyClockInSetting", c -> {
            JsonObject project = ownProject(s, c, c.param("projectId"));
            if (project == null) return StubServer.fail("项目不存在");
            JsonObject setting = s.find("clockInSettings", "projectId", id(project));
            if (setting == null) {
                setting = new JsonObject();
                setting.addProperty("id", StubServer.newId());
                setting.addProperty("projectId", id(project));
                s.table("clockInSettings").add(setting);
            }
            setting.addProperty("allowMobileSign", Boolean.parseBoolean(c.param("allowMobileSign")));
            setting.addProperty("locateRange", c.intParam("locateRange", 0));
            return StubServer.ok(true);
        });

        s.route("POST", "attendancesetting/addClockInPoint", c -> {
            JsonObject project = ownProject(s, c, c.param("projectId"));
            if (project == null) return StubServer.fail("项目不存在");
            String name = c.param("name");
            if (name == null || name.trim().isEmpty()) return StubServer.fail("请输入打卡点名称");
            if (c.param("latitude") == null || c.param("longitude") == null) return StubServer.fail("请选择打卡地点");
            JsonObject point = new JsonObject();
            point.addProperty("id", StubServer.newId());
            point.addProperty("projectId", id(project));
            point.addProperty("name", name);
            point.addProperty("address", c.param("address"));
            point.addProperty("latitude", Double.parseDouble(c.param("latitude")));
            point.addProperty("longitude", Double.parseDouble(c.param("longitude")));
            s.table("clockInPoints").add(point);
            return StubServer.ok(true);
        });

        s.route("GET", "attendancesetting/delClockInPoint/{id}", c -> {
            JsonObject point = s.find("clockInPoints", "id", c.param("id"));
            if (point == null || ownProject(s, c, StubServer.str(point, "projectId")) == null) return StubServer.fail("打卡点不存在");
            s.table("clockInPoints").remove(point);
            return StubServer.ok(true);
        });
        // endregion

        // region clerks
        // model/ClerkModel: the user's projects with their members and the places waiting for review.
        s.route("GET", "projectmembers/statistics", c -> {
            JsonArray projects = new JsonArray();
            int total = 0, pendings = 0;
            for (JsonObject project : s.table("projects")) {
                if (!id(c.user()).equals(StubServer.str(project, "userId"))) continue;
                int number = 0, pending = 0;
                for (JsonObject row : s.table("projectmembers")) {
                    if (!id(project).equals(StubServer.str(row, "projectId"))) continue;
                    long status = StubServer.num(row, "status");
                    if (status == MEMBER) number++;
                    if (status == JOINING || status == LEAVING) pending++;
                }
                JsonObject p = new JsonObject();
                p.addProperty("projectId", id(project));
                p.addProperty("projectName", StubServer.str(project, "name"));
                p.addProperty("number", number);
                p.addProperty("pending", pending);
                projects.add(p);
                total += number;
                pendings += pending;
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", total);
            data.addProperty("pendings", pendings);
            data.add("projects", projects);
            return StubServer.ok(data);
        });

        // Page of model/MemberModel in the user's projects: type 1 the members, type 2 the places
        // waiting for review (status narrows them); projectId, biddingsId, jobId, searchKey (name).
        s.route("POST", "projectmembers/company", c -> {
            Set<String> projects = new HashSet<>();
            for (JsonObject project : s.table("projects")) {
                if (id(c.user()).equals(StubServer.str(project, "userId"))) projects.add(id(project));
            }
            boolean review = c.intParam("type", 1) == 2;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.rows("projectmembers", "projectId", "biddingsId", "jobId", "status")) {
                long status = StubServer.num(row, "status");
                if (!projects.contains(StubServer.str(row, "projectId"))) continue;
                if (review ? status != JOINING && status != LEAVING : status != MEMBER) continue;
                if (holds(row, "name", c.param("searchKey"))) rows.add(member(s, row));
            }
            return StubServer.ok(c.page(rows));
        });

        // model/ClerkFilterZbrModel: the user's projects (projectKey), the biddings of projectId or of
        // all of them (biddingKey), the review states and the jobs of their members.
        s.route("GET", "conditions/center/company/projectmember", c -> {
            JsonArray projects = new JsonArray(), biddings = new JsonArray();
            Map<String, JsonObject> jobs = new LinkedHashMap<>();
            for (JsonObject project : s.table("projects")) {
                if (!id(c.user()).equals(StubServer.str(project, "userId"))) continue;
                if (holds(project, "name", c.param("projectKey"))) projects.add(option("id", id(project), "name", StubServer.str(project, "name")));
                if (!matches(c, "projectId", id(project))) continue;
                for (JsonObject bidding : biddingsOf(s, id(project))) {
                    if (holds(bidding, "name", c.param("biddingKey"))) biddings.add(option("id", id(bidding), "name", StubServer.str(bidding, "name")));
                }
                for (JsonObject row : s.table("projectmembers")) {
                    if (id(project).equals(StubServer.str(row, "projectId"))) jobs.put(StubServer.str(row, "jobId"), job(row));
                }
            }
            JsonObject data = new JsonObject();
            data.add("projects", projects);
            data.add("biddings", biddings);
            data.add("status", states());
            data.add("jobs", StubServer.gson.toJsonTree(jobs.values()));
            return StubServer.ok(data);
        });

        // model/ClerkFilterModel for a labor company: its projects with their biddings, the jobs of
        // their members and the contractors (contractorKey).
        s.route("GET", "conditions/center/labor/projectmember", c -> teamFilter(s, c, c.param("contractorKey")));

        // The same for a contractor.
        s.route("GET", "conditions/center/contractor/projectmember", c -> teamFilter(s, c, null));

        // Page of model/MemberModel: the members and places waiting to join in the biddings the labor
        // company or contractor works in; projectId, biddingsId, jobName or jobId, contractorId, searchKey.
        s.route("POST", "projectmembers/quotedprice", c -> {
            Set<String> biddings = new HashSet<>();
            for (JsonObject bidding : workBiddings(s, c)) {
                if (matches(c, "contractorId", StubServer.str(bidding, "contractorUserId"))) biddings.add(id(bidding));
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.rows("projectmembers", "projectId", "biddingsId", "jobName", "jobId")) {
                long status = StubServer.num(row, "status");
                if (!biddings.contains(StubServer.str(row, "biddingsId")) || status != MEMBER && status != JOINING) continue;
                if (holds(row, "name", c.param("searchKey"))) rows.add(member(s, row));
            }
            return StubServer.ok(c.page(rows));
        });

        // A contractor asks for his members (projectMemberIds) to leave: they wait for the general
        // contractor's review.
        s.route("PUT", "projectmembers/fireapply", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String id : ids(c)) {
                JsonObject row = s.find("projectmembers", "id", id);
                JsonObject bidding = row == null ? null : s.find("biddings", "id", StubServer.str(row, "biddingsId"));
                if (bidding == null || !id(c.user()).equals(StubServer.str(bidding, "contractorUserId"))) return StubServer.fail("人员不存在");
                if (StubServer.num(row, "status") != MEMBER) return StubServer.fail("该人员不在项目中");
                rows.add(row);
            }
            if (rows.isEmpty()) return StubServer.fail("请选择人员");
            for (JsonObject row : rows) row.addProperty("status", LEAVING);
            return StubServer.ok(null);
        });

        // The general contractor lets members (by infoId) leave his projects.
        s.route("PUT", "projectmembers/firereceive", c -> {
            List<String> ids = ids(c);
            if (ids.isEmpty()) return StubServer.fail("请选择人员");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : s.table("projectmembers")) {
                JsonObject project = s.find("projects", "id", StubServer.str(row, "projectId"));
                if (ids.contains(StubServer.str(row, "infoId")) && StubServer.num(row, "status") == MEMBER
                        && id(c.user()).equals(StubServer.str(project, "userId"))) rows.add(row);
            }
            if (rows.isEmpty()) return StubServer.fail("人员不存在");
            for (JsonObject row : rows) row.addProperty("status", LEFT);
            return StubServer.ok(null);
        });
        // endregion
    }

    private static String id(JsonObject row) {
        return StubServer.str(row, "id");
    }

    /** Whether the field holds key; an absent or empty key holds for every row. */
    private static boolean holds(JsonObject row, String field, String key) {
        if (key == null || key.isEmpty()) return true;
        String value = StubServer.str(row, field);
        return value != null && value.contains(key);
    }

    /** Whether the request's value of name (absent or empty: any) equals value. */
    private static boolean matches(Call c, String name, String value) {
        String v = c.param(name);
        return v == null || v.isEmpty() || v.equals(value);
    }

    private static JsonObject option(String idField, String id, String nameField, String name) {
        JsonObject o = new JsonObject();
        o.addProperty(idField, id);
        o.addProperty(nameField, name);
        return o;
    }

    /** The signed-in user's project of that id, or null. */
    private static JsonObject ownProject(StubServer s, Call c, String projectId) {
        JsonObject project = s.find("projects", "id", projectId);
        return project != null && id(c.user()).equals(StubServer.str(project, "userId")) ? project : null;
    }

    /** The signed-in user's projects whose name holds searchKey. */
    private static List<JsonObject> ownProjects(StubServer s, Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject project : s.table("projects")) {
            if (id(c.user()).equals(StubServer.str(project, "userId")) && holds(project, "name", c.param("searchKey"))) out.add(project);
        }
        return out;
    }

    private static List<JsonObject> biddingsOf(StubServer s, String projectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject bidding : s.table("biddings")) {
            if (projectId.equals(StubServer.str(bidding, "projectId"))) out.add(bidding);
        }
        return out;
    }

    /** The biddings the signed-in labor company (type 1) or contractor (type 2) works in. */
    private static List<JsonObject> workBiddings(StubServer s, Call c) {
        String field = StubServer.num(c.user(), "type") == 1 ? "laborUserId" : "contractorUserId";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject bidding : s.table("biddings")) {
            if (id(c.user()).equals(StubServer.str(bidding, field))) out.add(bidding);
        }
        return out;
    }

    /** The members (and those waiting to leave) of the biddings. */
    private static List<JsonObject> members(StubServer s, List<JsonObject> biddings) {
        Set<String> ids = new HashSet<>();
        for (JsonObject bidding : biddings) ids.add(id(bidding));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.table("projectmembers")) {
            long status = StubServer.num(row, "status");
            if (ids.contains(StubServer.str(row, "biddingsId")) && (status == MEMBER || status == LEAVING)) out.add(row);
        }
        return out;
    }

    /** The people with a valid clock-in today in the biddings; onlyOnSite: only those not clocked out. */
    private static int onSite(StubServer s, List<JsonObject> biddings, boolean onlyOnSite) {
        Set<String> ids = new HashSet<>();
        for (JsonObject bidding : biddings) ids.add(id(bidding));
        Set<String> people = new HashSet<>();
        for (JsonObject row : s.table("attendance")) {
            if (StubServer.num(row, "daysAgo") != 0 || !ids.contains(StubServer.str(row, "biddingsId"))) continue;
            if (row.get("valid").getAsBoolean() && !(onlyOnSite && row.get("leftSite").getAsBoolean())) people.add(StubServer.str(row, "userId"));
        }
        return people.size();
    }

    /** model/PeopleNumModel of a bidding. */
    private static JsonObject people(JsonObject bidding, int value) {
        JsonObject o = option("biddingsId", id(bidding), "name", StubServer.str(bidding, "name"));
        o.addProperty("value", value);
        return o;
    }

    /** model/AttendanceModel of a bidding. */
    private static JsonObject biddingAttendance(StubServer s, JsonObject bidding, JsonObject project) {
        List<JsonObject> in = new ArrayList<>();
        in.add(bidding);
        JsonObject row = new JsonObject();
        row.addProperty("biddingsId", id(bidding));
        row.addProperty("biddingsName", StubServer.str(bidding, "name"));
        row.addProperty("projectId", id(project));
        row.addProperty("projectName", StubServer.str(project, "name"));
        row.addProperty("contractorName", StubServer.str(bidding, "contractorName"));
        row.addProperty("validCount", onSite(s, in, false));
        row.addProperty("total", members(s, in).size());
        return row;
    }

    /** model/MemberModel of a projectmembers row. */
    private static JsonObject member(StubServer s, JsonObject row) {
        JsonObject m = row.deepCopy();
        m.remove("id");
        m.addProperty("projectMemberId", id(row));
        m.addProperty("projectName", StubServer.str(s.find("projects", "id", StubServer.str(row, "projectId")), "name"));
        m.addProperty("biddingsName", StubServer.str(s.find("biddings", "id", StubServer.str(row, "biddingsId")), "name"));
        return m;
    }

    private static JsonObject job(JsonObject row) {
        return option("id", StubServer.str(row, "jobId"), "name", StubServer.str(row, "jobName"));
    }

    /** The review states (model/StatusModel: value is the status, id the same). */
    private static JsonArray states() {
        JsonArray states = new JsonArray();
        for (Object[] state : new Object[][]{{JOINING, "入职待审核"}, {LEAVING, "离职待审核"}}) {
            JsonObject o = option("id", String.valueOf(state[0]), "name", (String) state[1]);
            o.addProperty("value", String.valueOf(state[0]));
            states.add(o);
        }
        return states;
    }

    /** model/ClerkFilterModel of the biddings the user works in; contractors whose name holds contractorKey. */
    private static JsonObject teamFilter(StubServer s, Call c, String contractorKey) {
        Map<String, JsonObject> projects = new LinkedHashMap<>(), jobs = new LinkedHashMap<>(), contractors = new LinkedHashMap<>();
        for (JsonObject bidding : workBiddings(s, c)) {
            JsonObject project = s.find("projects", "id", StubServer.str(bidding, "projectId"));
            JsonObject team = projects.computeIfAbsent(id(project), k -> {
                JsonObject t = new JsonObject();
                t.add("project", option("id", id(project), "name", StubServer.str(project, "name")));
                t.add("biddingsList", new JsonArray());
                return t;
            });
            team.getAsJsonArray("biddingsList").add(option("id", id(bidding), "name", StubServer.str(bidding, "name")));
            if (holds(bidding, "contractorName", contractorKey)) {
                String user = StubServer.str(bidding, "contractorUserId");
                JsonObject contractor = option("id", user, "name", StubServer.str(bidding, "contractorName"));
                contractor.addProperty("userId", user);
                contractors.put(user, contractor);
            }
            for (JsonObject row : s.table("projectmembers")) {
                if (id(bidding).equals(StubServer.str(row, "biddingsId"))) jobs.put(StubServer.str(row, "jobId"), job(row));
            }
        }
        JsonObject data = new JsonObject();
        data.add("projects", StubServer.gson.toJsonTree(projects.values()));
        data.add("jobs", StubServer.gson.toJsonTree(jobs.values()));
        data.add("contractors", StubServer.gson.toJsonTree(contractors.values()));
        data.add("status", states());
        return StubServer.ok(data);
    }

    /** The ids a PUT sends as its JSON array body. */
    private static List<String> ids(Call c) {
        List<String> ids = new ArrayList<>();
        if (c.bytes().length == 0) return ids;
        JsonElement body = JsonParser.parseString(new String(c.bytes(), StandardCharsets.UTF_8));
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) ids.add(e.getAsString());
        }
        return ids;
    }
}
