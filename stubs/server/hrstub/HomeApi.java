// The backend stand-in's endpoints for the home screen: statistics, banners (job 3).
package hrstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The statistics (model/HomeStatisticsGridModel, bare, without the envelope) are counted from the
 * signed-in user's own rows, as the screens the tiles open show them: the biddings the user sees
 * (ProjectApi.mine) and their projects; the members (projectmembers status 6, or 7 waiting to
 * leave) and today's valid clock-ins (attendance daysAgo 0; on site when not leftSite) as
 * AttendanceApi counts them; the labor company's (labors.userId) companies and joined contractors;
 * the worker's (workers.userId) contractor links (friends, status 1 joined).
 * Each endpoint gives only the fields its role's home shows; the others stay unset.
 */
class HomeApi {
    private static Set<String> ids(List<JsonObject> rows, String field) {
        Set<String> ids = new HashSet<>();
        for (JsonObject row : rows) ids.add(StubServer.str(row, field));
        return ids;
    }

    /** Rows of a table whose field is one of values (and, when status is given, whose status is it). */
    private static List<JsonObject> rows(StubServer s, String table, String field, Set<String> values, Integer status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.table(table)) {
            if (values.contains(StubServer.str(row, field)) && (status == null || StubServer.num(row, "status") == status)) out.add(row);
        }
        return out;
    }

    /** The ids of the user's own rows of a table (by userId). */
    private static Set<String> own(StubServer s, Call c, String table) {
        Set<String> user = new HashSet<>();
        user.add(StubServer.str(c.user(), "id"));
        return ids(rows(s, table, "userId", user, null), "id");
    }

    /** projectCount and bidTotalCount: the biddings the user sees and their projects. */
    private static JsonObject biddings(StubServer s, Call c) {
        List<JsonObject> mine = ProjectApi.mine(s, c.user());
        JsonObject out = new JsonObject();
        out.addProperty("projectCount", ids(mine, "projectId").size());
        out.addProperty("bidTotalCount", mine.size());
        return out;
    }

    /**
     * The members and who clocked in today, and with rate also who is on site now and the rate in
     * percent, in the biddings the attendance screens show the user: a general contractor's own
     * projects' (projects.userId), a labor company's (laborUserId), a contractor's (contractorUserId).
     */
    private static void members(StubServer s, Call c, JsonObject out, boolean rate) {
        String me = StubServer.str(c.user(), "id");
        long type = StubServer.num(c.user(), "type");
        Set<String> projects = own(s, c, "projects");
        Set<String> bids = new HashSet<>();
        for (JsonObject b : s.table("biddings")) {
            if (type == 0 ? projects.contains(StubServer.str(b, "projectId")) : me.equals(StubServer.str(b, type == 1 ? "laborUserId" : "contractorUserId"))) {
                bids.add(StubServer.str(b, "id"));
            }
        }
        int count = rows(s, "projectmembers", "biddingsId", bids, 6).size() + rows(s, "projectmembers", "biddingsId", bids, 7).size();
        Set<String> today = new HashSet<>(), onSite = new HashSet<>();
        for (JsonObject row : rows(s, "attendance", "biddingsId", bids, null)) {
            if (StubServer.num(row, "daysAgo") != 0 || !"true".equals(StubServer.str(row, "valid"))) continue;
            today.add(StubServer.str(row, "userId"));
            if (!"true".equals(StubServer.str(row, "leftSite"))) onSite.add(StubServer.str(row, "userId"));
        }
        out.addProperty("projectMemberCount", count);
        out.addProperty("attendanceTodayCount", today.size());
        if (rate) {
            out.addProperty("attendanceNowCount", onSite.size());
            out.addProperty("tdRate", count == 0 ? 0 : today.size() * 100.0 / count);
        }
    }

    static void routes(StubServer s) {
        // The banners of one place (typeId) for the signed-in user's type (all types when signed out), by number.
        s.open("GET", "userbanners/home/{typeId}", c -> {
            JsonObject user = c.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.rows("userbanners", "typeId")) {
                if (user == null || StubServer.num(row, "userType") == StubServer.num(user, "type")) rows.add(row);
            }
            rows.sort((a, b) -> Long.compare(StubServer.num(a, "number"), StubServer.num(b, "number")));
            return rows;
        });

        // General contractor: its company's projects, its biddings, members and attendance; the
        // project lead (role 0) also the platform's labor companies, joined friends and contractors.
        s.route("GET", "company/homeInfo", c -> {
            JsonObject out = biddings(s, c);
            members(s, c, out, true);
            JsonObject company = ProjectApi.company(s, c.user());
            Set<String> companies = new HashSet<>();
            if (company != null) companies.add(StubServer.str(company, "id"));
            out.addProperty("projectCount", rows(s, "projects", "companyId", companies, null).size());
            if (StubServer.num(c.user(), "role") == 0) {
                int friends = 0;
                for (JsonObject row : s.table("friends")) if (StubServer.num(row, "status") == 1) friends++;
                out.addProperty("laborCount", s.table("labors").size());
                out.addProperty("friendsCount", friends);
                out.addProperty("contractorCount", s.table("contractors").size());
            }
            return out;
        });

        // Labor company: its biddings, the companies it works with, its joined contractors, members
        // and today's clock-ins.
        s.route("GET", "company/companyStatistics", c -> {
            JsonObject out = biddings(s, c);
            members(s, c, out, false);
            Set<String> labors = own(s, c, "labors");
            out.addProperty("companyCount", rows(s, "laborCompanies", "laborId", labors, null).size());
            out.addProperty("contractorCount", rows(s, "teamresources", "laborId", labors, 1).size());
            return out;
        });

        // Contractor: its biddings, members and attendance.
        s.route("GET", "contractors/homeInfo", c -> {
            JsonObject out = biddings(s, c);
            members(s, c, out, true);
            return out;
        });

        // Worker: the biddings it works on, the platform's companies and labor companies, its joined
        // contractors and all its contractor links (friends).
        s.route("GET", "userinfo/homeInfo", c -> {
            JsonObject out = biddings(s, c);
            Set<String> workers = own(s, c, "workers");
            out.addProperty("companyCount", s.table("companies").size());
            out.addProperty("laborCount", s.table("labors").size());
            out.addProperty("contractorCount", rows(s, "friends", "workerId", workers, 1).size());
            out.addProperty("friendsCount", rows(s, "friends", "workerId", workers, null).size());
            return out;
        });
    }
}
