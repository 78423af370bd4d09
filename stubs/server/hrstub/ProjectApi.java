// The backend stand-in's endpoints for projects, bids and tenders (job 5).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables (seed/projects.json), names copied into the rows so readers need no joins:
 * companies: fullName, simpleName, type (0 general contractor, 1 labour company), userIds (its
 *   accounts), filiales.
 * projects: a general contractor's projects: companyId, status (ProjectZbfModel: 0 招标中 1 投标中
 *   2 已授予 3 完成 4 关闭 5 流标), filialeName, projectManagerId (a user), province, city, projectTypeId.
 * biddings: the packages a project puts out to tender: projectId, companyId, managerId (the labour
 *   member in charge), laborId (the labour company that won it), contractorId (the contractor user
 *   under it), builderIds (worker users on it), status (R.array.bid_status: 0 待审核 1 招标中 2 待定标
 *   3 已定标 4 进行中 5 已完工 6 已关闭 7 签约中), contractStatus (R.array.contract_status: 0 未提交
 *   1 已签约 2 待签约 3 已驳回 4 待提交), amount, province, city, projectTypeId.
 * quotedprices: tenders on a bidding by a labour company (laborId) or a contractor (contractorId):
 *   price, status 0 待定标 1 已中标 2 未中标.
 * Lists take -1, "" or no value as "any".
 */
class ProjectApi {
    static final String[] BID_STATUS = {"待审核", "招标中", "待定标", "已定标", "进行中", "已完工", "已关闭", "签约中"};
    static final String[] CONTRACT_STATUS = {"未提交", "已签约", "待签约", "已驳回", "待提交"};
    static final String[] PROJECT_STATUS = {"招标中", "投标中", "已授予", "完成", "关闭", "流标"};
    static final String[] QUOTE_STATUS = {"待定标", "已中标", "未中标"};

    static void routes(StubServer s) {
        // model/ProjectFilterModel of the open market (biddings in 招标中 or 待定标): statuses and project types.
        s.route("GET", "conditions/index/biddings", c -> {
            JsonObject filter = new JsonObject();
            JsonArray status = new JsonArray();
            for (int i = 1; i <= 2; i++) status.add(item(String.valueOf(i), BID_STATUS[i], String.valueOf(i)));
            filter.add("status", status);
            Map<String, JsonObject> types = new LinkedHashMap<>();
            for (JsonObject b : market(s)) {
                types.putIfAbsent(StubServer.str(b, "projectTypeId"), item(StubServer.str(b, "projectTypeId"), StubServer.str(b, "projectTypeName"), null));
            }
            filter.add("projectTypeList", array(types.values()));
            return StubServer.ok(filter);
        });

        // Page of model/ProjectModel: the open market, by province (projectAreaNames), status, projectTypeId.
        s.route("POST", "biddings/find", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : market(s)) {
                if (is(b, "province", c.param("projectAreaNames")) && is(b, "status", c.param("status"))
                        && is(b, "projectTypeId", c.param("projectTypeId"))) rows.add(projectModel(s, b, c.user()));
            }
            return StubServer.ok(c.page(rows));
        });

        // model/ProjectZbfFilterModel: the statuses, branches and project managers of the company's projects.
        s.route("GET", "conditions/center/company/project", c -> {
            JsonObject filter = new JsonObject();
            JsonArray status = new JsonArray();
            for (int i = 0; i < PROJECT_STATUS.length; i++) status.add(item(String.valueOf(i), PROJECT_STATUS[i], String.valueOf(i)));
            filter.add("status", status);
            JsonElement filiales = company(s, c.user()) == null ? null : company(s, c.user()).get("filiales");
            filter.add("filiales", filiales != null && filiales.isJsonArray() ? filiales : new JsonArray());
            Map<String, JsonObject> managers = new LinkedHashMap<>();
            for (JsonObject p : projects(s, c.user())) {
                String id = StubServer.str(p, "projectManagerId");
                if (id != null) managers.putIfAbsent(id, user(id, StubServer.str(p, "projectManagerName"), null));
            }
            filter.add("projectmanagers", array(managers.values()));
            return StubServer.ok(filter);
        });

        // Page of model/ProjectZbfModel: the company's projects by status, filialeName, projectManagerId.
        s.route("POST", "project/findByCondition", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : projects(s, c.user())) {
                if (is(p, "status", c.param("status")) && is(p, "filialeName", c.param("filialeName"))
                        && is(p, "projectManagerId", c.param("projectManagerId"))) rows.add(projectZbfModel(p, count(mine(s, c.user()), p)));
            }
            return StubServer.ok(c.page(rows));
        });

        // Pushes one of the company's projects to the supervision platform, or its devices; answers the text the app shows.
        s.route("POST", "project/syncNtjg", c -> sync(s, c, "ntjgSyncTime", "项目已同步至监管平台"));
        s.route("POST", "project/syncDevice", c -> sync(s, c, "deviceSyncTime", "项目设备已同步"));

        // Page of model/ProjectZbfModel: the projects of a labour company's or a contractor's biddings, by
        // the biddings' status, contractStatus, companyId, contractorId and laborId (sent as manager).
        s.route("POST", "project/findByQuotedprice", c -> StubServer.ok(c.page(projectsOf(s, filter(mine(s, c.user()), c)))));

        // The same for a worker's biddings, by biddingsId and contractorId.
        s.route("POST", "project/findByBuilder", c -> {
            List<JsonObject> bids = new ArrayList<>();
            for (JsonObject b : mine(s, c.user())) {
                if (is(b, "id", c.param("biddingsId")) && is(b, "contractorId", c.param("contractorId"))) bids.add(b);
            }
            return StubServer.ok(c.page(projectsOf(s, bids)));
        });

        // model/ClerkFilterModel for a worker: the biddings they work on and those biddings' contractors.
        s.route("GET", "conditions/center/builder/salary", c -> {
            JsonObject filter = new JsonObject();
            Map<String, JsonObject> bids = new LinkedHashMap<>();
            Map<String, JsonObject> contractors = new LinkedHashMap<>();
            for (JsonObject b : mine(s, c.user())) {
                bids.put(StubServer.str(b, "id"), item(StubServer.str(b, "id"), StubServer.str(b, "name"), null));
                String id = StubServer.str(b, "contractorId");
                if (id != null) contractors.putIfAbsent(id, item(id, StubServer.str(b, "contractorName"), id));
            }
            filter.add("biddings", array(bids.values()));
            filter.add("contractors", array(contractors.values()));
            return StubServer.ok(filter);
        });

        // model/BidZbfFilterModel of the company's biddings: projects, managers (users), statuses, labour
        // companies and contractors, each narrowed by its search key.
        s.route("GET", "conditions/center/company/biddings", c -> StubServer.ok(zbfFilter(mine(s, c.user()), c, BID_STATUS)));

        // Page of model/BidModel: the company's biddings by laborId, manager, projectId, contractorId.
        s.route("POST", "biddings/allCompanyRole", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : filter(mine(s, c.user()), c)) rows.add(bidModel(s, b));
            return StubServer.ok(c.page(rows));
        });

        // model/ProgramZygsFilterModel of a labour company's biddings: general contractors, contractors, statuses.
        s.route("GET", "conditions/center/labor/biddings", c -> {
            JsonObject filter = new JsonObject();
            filter.add("companys", companys(s, mine(s, c.user()), c.param("laborKey")));
            filter.add("contractors", contractors(mine(s, c.user()), c.param("contractorKey")));
            filter.add("status", statuses(BID_STATUS));
            return StubServer.ok(filter);
        });

        // model/ProgramCbrFilterModel of a contractor's biddings: general contractors and statuses.
        s.route("GET", "conditions/center/contractor/biddings", c -> {
            JsonObject filter = new JsonObject();
            filter.add("companys", companys(s, mine(s, c.user()), null));
            filter.add("status", statuses(BID_STATUS));
            return StubServer.ok(filter);
        });

        // Page of model/ProjectModel: a labour company's or a contractor's biddings by status, companyId, contractorId.
        s.route("POST", "biddings/quotedprice", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : filter(mine(s, c.user()), c)) rows.add(projectModel(s, b, c.user()));
            return StubServer.ok(c.page(rows));
        });

        // Page of model/BidJzcyzModel: the biddings a worker (builderId) works on.
        s.route("POST", "bidding/builder", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : sorted(s.table("biddings"))) {
                if (!has(b, "builderIds", c.param("builderId"))) continue;
                JsonObject m = new JsonObject();
                m.addProperty("biddingsId", StubServer.str(b, "id"));
                m.addProperty("name", StubServer.str(b, "name"));
                m.addProperty("projectName", StubServer.str(b, "projectName"));
                m.addProperty("companyName", StubServer.str(b, "companyName"));
                m.addProperty("contractorsName", StubServer.str(b, "contractorName"));
                m.addProperty("status", StubServer.num(b, "status"));
                m.addProperty("createTime", StubServer.num(b, "createTime"));
                rows.add(m);
            }
            return StubServer.ok(c.page(rows));
        });

        // model/TendFilterModel of the user's tenders: general contractors, projects, tender statuses.
        s.route("GET", "conditions/center/tender/record", c -> {
            List<JsonObject> bids = new ArrayList<>();
            for (JsonObject q : quotes(s, c.user())) bids.add(s.find("biddings", "id", StubServer.str(q, "biddingsId")));
            JsonObject filter = new JsonObject();
            filter.add("companys", companys(s, bids, c.param("laborKey")));
            Map<String, JsonObject> projects = new LinkedHashMap<>();
            for (JsonObject b : bids) {
                if (contains(StubServer.str(b, "projectName"), c.param("projectKey"))) {
                    projects.putIfAbsent(StubServer.str(b, "projectId"), item(StubServer.str(b, "projectId"), StubServer.str(b, "projectName"), null));
                }
            }
            filter.add("projects", array(projects.values()));
            filter.add("status", statuses(QUOTE_STATUS));
            return StubServer.ok(filter);
        });

        // Page of model/ProjectModel: the user's tenders, price and quotedStatus their own, by
        // quotedPriceStatus and the bidding's companyId and projectId.
        s.route("POST", "biddings/allquotedprice", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : quotes(s, c.user())) {
                JsonObject b = s.find("biddings", "id", StubServer.str(q, "biddingsId"));
                if (!is(q, "status", c.param("quotedPriceStatus")) || !is(b, "companyId", c.param("companyId"))
                        || !is(b, "projectId", c.param("projectId"))) continue;
                JsonObject m = projectModel(s, b, c.user());
                m.addProperty("price", StubServer.num(q, "price"));
                m.addProperty("quotedStatus", StubServer.num(q, "status"));
                rows.add(m);
            }
            return StubServer.ok(c.page(rows));
        });
    }

    // region whose rows
    /** The company whose accounts (userIds) hold the user, or null. */
    static JsonObject company(StubServer s, JsonObject user) {
        for (JsonObject co : s.table("companies")) {
            if (has(co, "userIds", StubServer.str(user, "id"))) return co;
        }
        return null;
    }

    /**
     * The biddings a user sees, newest first: a general contractor's users their company's (a labour
     * member, role 0, those they manage); a labour company's those it won; a contractor's those under
     * them; a worker's those they work on.
     */
    static List<JsonObject> mine(StubServer s, JsonObject user) {
        String id = StubServer.str(user, "id");
        String companyId = StubServer.str(company(s, user), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : sorted(s.table("biddings"))) {
            switch ((int) StubServer.num(user, "type")) {
                case 0:
                    if (is(b, "companyId", companyId) && companyId != null && (StubServer.num(user, "role") != 0 || id.equals(StubServer.str(b, "managerId")))) out.add(b);
                    break;
                case 1:
                    if (companyId != null && companyId.equals(StubServer.str(b, "laborId"))) out.add(b);
                    break;
                case 2:
                    if (id.equals(StubServer.str(b, "contractorId"))) out.add(b);
                    break;
                default:
                    if (has(b, "builderIds", id)) out.add(b);
            }
        }
        return out;
    }

    /** The projects of the user's company, newest first. */
    private static List<JsonObject> projects(StubServer s, JsonObject user) {
        String companyId = StubServer.str(company(s, user), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : sorted(s.table("projects"))) {
            if (companyId != null && companyId.equals(StubServer.str(p, "companyId"))) out.add(p);
        }
        return out;
    }

    /** The user's tenders: a labour company's by its company, a contractor's by the user; newest first. */
    private static List<JsonObject> quotes(StubServer s, JsonObject user) {
        String who = StubServer.num(user, "type") == 1 ? StubServer.str(company(s, user), "id") : StubServer.str(user, "id");
        String field = StubServer.num(user, "type") == 1 ? "laborId" : "contractorId";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : sorted(s.table("quotedprices"))) {
            if (who != null && who.equals(StubServer.str(q, field))) out.add(q);
        }
        return out;
    }

    /** Biddings open to tender (招标中, 待定标), newest first. */
    private static List<JsonObject> market(StubServer s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : sorted(s.table("biddings"))) {
            if (StubServer.num(b, "status") == 1 || StubServer.num(b, "status") == 2) out.add(b);
        }
        return out;
    }

    /**
     * Biddings matching the list conditions the screens send: status, contractStatus, companyId,
     * contractorId, projectId, laborId (or manager: the labour company for a contractor, the managing
     * user for a general contractor).
     */
    static List<JsonObject> filter(List<JsonObject> bids, Call c) {
        String manager = c.param("manager");
        String managerField = StubServer.num(c.user(), "type") == 0 ? "managerId" : "laborId";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : bids) {
            if (is(b, "status", c.param("status")) && is(b, "contractStatus", c.param("contractStatus"))
                    && is(b, "companyId", c.param("companyId")) && is(b, "contractorId", c.param("contractorId"))
                    && is(b, "projectId", c.param("projectId")) && is(b, "laborId", c.param("laborId"))
                    && is(b, managerField, manager)) out.add(b);
        }
        return out;
    }
    // endregion

    // region models
    /** model/ProjectModel of a bidding; signFlag 1 when the user's side has a contract signature pending on it. */
    static JsonObject projectModel(StubServer s, JsonObject b, JsonObject user) {
        JsonObject m = new JsonObject();
        m.addProperty("biddingsId", StubServer.str(b, "id"));
        m.addProperty("biddingsName", StubServer.str(b, "name"));
        m.addProperty("projectName", StubServer.str(b, "projectName"));
        m.addProperty("companyId", StubServer.str(b, "companyId"));
        m.addProperty("companyName", StubServer.str(b, "companyName"));
        m.addProperty("laborName", StubServer.str(b, "laborName"));
        m.addProperty("contractorsName", StubServer.str(b, "contractorName"));
        m.addProperty("price", StubServer.num(b, "amount"));
        m.addProperty("status", StubServer.num(b, "status"));
        m.addProperty("contractStatus", StubServer.num(b, "contractStatus"));
        m.addProperty("province", StubServer.str(b, "province"));
        m.addProperty("city", StubServer.str(b, "city"));
        m.addProperty("projectTypeName", StubServer.str(b, "projectTypeName"));
        m.addProperty("days", StubServer.num(b, "days"));
        m.addProperty("look", StubServer.num(b, "look"));
        m.addProperty("projectmembers", size(b, "builderIds"));
        m.addProperty("quotedPriceCount", quoteCount(s, b));
        m.addProperty("signFlag", ContractApi.pendingSign(s, b, user) != null ? 1 : 0);
        m.addProperty("createTime", StubServer.num(b, "createTime"));
        return m;
    }

    /** model/BidModel of a bidding. */
    static JsonObject bidModel(StubServer s, JsonObject b) {
        JsonObject m = new JsonObject();
        m.addProperty("biddingsId", StubServer.str(b, "id"));
        m.addProperty("name", StubServer.str(b, "name"));
        m.addProperty("projectName", StubServer.str(b, "projectName"));
        m.addProperty("projectManager", StubServer.str(b, "managerName"));
        m.addProperty("laborName", StubServer.str(b, "laborName"));
        m.addProperty("contractorName", StubServer.str(b, "contractorName"));
        m.addProperty("contractorsName", StubServer.str(b, "contractorName"));
        m.addProperty("amount", StubServer.num(b, "amount"));
        m.addProperty("status", StubServer.num(b, "status"));
        m.addProperty("contractStatus", StubServer.num(b, "contractStatus"));
        m.addProperty("projectMemberCount", size(b, "builderIds"));
        m.addProperty("quotedPriceCount", quoteCount(s, b));
        m.addProperty("days", StubServer.num(b, "days"));
        m.addProperty("look", StubServer.num(b, "look"));
        m.addProperty("createTime", StubServer.num(b, "createTime"));
        return m;
    }

    private static JsonObject projectZbfModel(JsonObject p, int bidCount) {
        JsonObject m = new JsonObject();
        m.addProperty("id", StubServer.str(p, "id"));
        m.addProperty("name", StubServer.str(p, "name"));
        m.addProperty("status", StubServer.num(p, "status"));
        m.addProperty("filialeName", StubServer.str(p, "filialeName"));
        m.addProperty("projectManagerName", StubServer.str(p, "projectManagerName"));
        m.addProperty("bidCount", bidCount);
        m.addProperty("createTime", StubServer.num(p, "createTime"));
        return m;
    }

    /** model/ProjectZbfModel rows of the projects the biddings belong to, each with its number of them. */
    private static List<JsonObject> projectsOf(StubServer s, List<JsonObject> bids) {
        List<JsonObject> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonObject b : bids) {
            String id = StubServer.str(b, "projectId");
            if (seen.contains(id)) continue;
            seen.add(id);
            out.add(projectZbfModel(s.find("projects", "id", id), count(bids, s.find("projects", "id", id))));
        }
        return out;
    }

    /** model/BidZbfFilterModel of a general contractor's biddings; each list narrowed by its search key. */
    static JsonObject zbfFilter(List<JsonObject> bids, Call c, String[] status) {
        Map<String, JsonObject> projects = new LinkedHashMap<>();
        Map<String, JsonObject> users = new LinkedHashMap<>();
        Map<String, JsonObject> labors = new LinkedHashMap<>();
        Map<String, JsonObject> contractors = new LinkedHashMap<>();
        for (JsonObject b : bids) {
            String projectId = StubServer.str(b, "projectId");
            if (contains(StubServer.str(b, "projectName"), c.param("projectKey"))) {
                projects.putIfAbsent(projectId, item(projectId, StubServer.str(b, "projectName"), null));
            }
            String managerId = StubServer.str(b, "managerId");
            if (managerId != null && contains(StubServer.str(b, "managerName"), c.param("projectManagerKey"))) {
                users.putIfAbsent(managerId, user(managerId, StubServer.str(b, "managerName"), null));
            }
            String laborId = StubServer.str(b, "laborId");
            if (laborId != null && contains(StubServer.str(b, "laborName"), c.param("laborKey"))) {
                labors.putIfAbsent(laborId, user(laborId, null, StubServer.str(b, "laborName")));
            }
            String contractorId = StubServer.str(b, "contractorId");
            if (contractorId != null && contains(StubServer.str(b, "contractorName"), c.param("contractorKey"))) {
                contractors.putIfAbsent(contractorId, user(contractorId, StubServer.str(b, "contractorName"), null));
            }
        }
        JsonObject filter = new JsonObject();
        filter.add("projects", array(projects.values()));
        filter.add("users", array(users.values()));
        filter.add("status", statuses(status));
        filter.add("labors", array(labors.values()));
        filter.add("contractors", array(contractors.values()));
        return filter;
    }

    /** model/ZbfFilterModel list of the general contractors of the biddings, narrowed by a name key. */
    static JsonArray companys(StubServer s, List<JsonObject> bids, String key) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject b : bids) {
            JsonObject co = s.find("companies", "id", StubServer.str(b, "companyId"));
            if (co == null || !contains(StubServer.str(co, "fullName"), key)) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", StubServer.str(co, "id"));
            m.addProperty("simpleName", StubServer.str(co, "simpleName"));
            out.putIfAbsent(StubServer.str(co, "id"), m);
        }
        return array(out.values());
    }

    /** StatusModel list of the contractors of the biddings (userId and value their user id), narrowed by a name key. */
    static JsonArray contractors(List<JsonObject> bids, String key) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject b : bids) {
            String id = StubServer.str(b, "contractorId");
            if (id == null || !contains(StubServer.str(b, "contractorName"), key)) continue;
            JsonObject m = item(id, StubServer.str(b, "contractorName"), id);
            m.addProperty("userId", id);
            out.putIfAbsent(id, m);
        }
        return array(out.values());
    }

    /** StatusModel list of status names, value the index. */
    static JsonArray statuses(String[] names) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < names.length; i++) out.add(item(String.valueOf(i), names[i], String.valueOf(i)));
        return out;
    }

    static JsonObject item(String id, String name, String value) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", name);
        if (value != null) m.addProperty("value", value);
        return m;
    }

    /** model/UserFilterModel. */
    private static JsonObject user(String id, String realname, String fullName) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("userId", id);
        if (realname != null) m.addProperty("realname", realname);
        if (fullName != null) m.addProperty("fullName", fullName);
        return m;
    }
    // endregion

    private static Object sync(StubServer s, Call c, String field, String done) {
        JsonObject p = s.find("projects", "id", c.param("projectId"));
        if (p == null || !projects(s, c.user()).contains(p)) return StubServer.fail("项目不存在");
        p.addProperty(field, System.currentTimeMillis());
        return StubServer.ok(done);
    }

    // region helpers
    /** Whether the row's field equals the condition; a missing condition, "" or -1 matches any row. */
    static boolean is(JsonObject row, String field, String value) {
        if (value == null || value.isEmpty() || value.equals("-1")) return true;
        String v = StubServer.str(row, field);
        if (v == null) return false;
        try {
            return Double.parseDouble(v) == Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return v.equals(value);
        }
    }

    static boolean has(JsonObject row, String arrayField, String value) {
        JsonElement e = row == null ? null : row.get(arrayField);
        if (value == null || e == null || !e.isJsonArray()) return false;
        for (JsonElement x : e.getAsJsonArray()) if (value.equals(x.getAsString())) return true;
        return false;
    }

    private static int size(JsonObject row, String arrayField) {
        JsonElement e = row.get(arrayField);
        return e == null || !e.isJsonArray() ? 0 : e.getAsJsonArray().size();
    }

    private static boolean contains(String text, String key) {
        return key == null || key.isEmpty() || (text != null && text.contains(key));
    }

    private static int count(List<JsonObject> bids, JsonObject project) {
        int n = 0;
        for (JsonObject b : bids) if (StubServer.str(project, "id").equals(StubServer.str(b, "projectId"))) n++;
        return n;
    }

    private static int quoteCount(StubServer s, JsonObject b) {
        int n = 0;
        for (JsonObject q : s.table("quotedprices")) if (StubServer.str(b, "id").equals(StubServer.str(q, "biddingsId"))) n++;
        return n;
    }

    /** Newest first by createTime. */
    static List<JsonObject> sorted(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingLong((JsonObject r) -> StubServer.num(r, "createTime")).reversed());
        return out;
    }

    static JsonArray array(Iterable<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(r);
        return out;
    }
    // endregion
}
