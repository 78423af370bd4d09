// The backend stand-in's endpoints for labour, contractors, companies, recruitment and work (jobs 6, 7).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Profiles: contractors (承包人, type 2 users), labors (专业公司, type 1 users) and workers (建筑从业者,
 * type 3 users), each row linked to its user by userId.
 * Links: teamresources (labor - contractor) and friends (contractor - worker), with type 0 when the
 * first side invited the second and 1 when the second applied, and status 0 pending, 1 passed,
 * 2 rejected, 3 removed; the side that did not start a pending link answers it.
 * projectmembers: a worker's places in projects, type 3 applied, type 4 invited; status as
 * BeInvitedFragment lists it (0 unanswered, 1 rejected, 4 waiting review, 5 eliminated, 6 passed).
 * recruits: a contractor's postings, status 0 unpublished, 1 recruiting, 2 closed, 3 cut off, 4 finished.
 */
class LaborApi {
    static void routes(StubServer s) {
        // model/ContractorFilterModel: service scopes and friend-count ranges.
        s.route("GET", "conditions/index/contractors", c -> StubServer.ok(filter(s, "friend")));

        // The same with registered-capital ranges.
        s.route("GET", "conditions/index/labor", c -> StubServer.ok(filter(s, "capital")));

        // Page of model/ContractorModel: area (province name), scope, friend count range.
        s.route("POST", "contractors/find", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.rows("contractors", "serviceScopeId")) {
                if (inArea(c, row) && inRange(row, "friendCount", c, "friendCountMin", "friendCountMax")) rows.add(row);
            }
            return StubServer.ok(c.page(sticky(rows)));
        });

        // Page of model/LaborModel: name (part of the full name), area, scope, registered capital
        // range (minValue, maxValue, in 万) and friend count range.
        s.route("POST", "labor/find", c -> {
            String name = c.param("name");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.rows("labors", "serviceScopeId")) {
                if (name != null && !StubServer.str(row, "fullName").contains(name)) continue;
                if (inArea(c, row) && inRange(row, "registerCaptial", c, "minValue", "maxValue")
                        && inRange(row, "friendCount", c, "friendCountMin", "friendCountMax")) rows.add(row);
            }
            return StubServer.ok(c.page(sticky(rows)));
        });

        // model/WorkerFilterModel: the skills.
        s.route("GET", "conditions/index/workers", c -> {
            JsonObject filter = new JsonObject();
            filter.add("skillList", StubServer.gson.toJsonTree(s.table("skills")));
            return StubServer.ok(filter);
        });

        // Page of model/WorkerModel: province (of birth), skill.
        s.route("POST", "userinfo/find", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.rows("workers", "skillId")) {
                String province = c.param("province");
                if (province == null || province.equals(StubServer.str(row, "birthplaceProvince"))) rows.add(row);
            }
            return StubServer.ok(c.page(rows));
        });

        // The companies the signed-in user's labor company works with (model/CompanyModel).
        s.route("GET", "company/labor/company", c -> {
            JsonObject labor = s.find("labors", "userId", StubServer.str(c.user(), "id"));
            List<JsonObject> companies = new ArrayList<>();
            for (JsonObject link : s.table("laborCompanies")) {
                if (labor != null && StubServer.str(labor, "id").equals(StubServer.str(link, "laborId"))) {
                    JsonObject company = s.find("companies", "id", StubServer.str(link, "companyId"));
                    if (company != null) companies.add(company);
                }
            }
            return StubServer.ok(companies);
        });

        // The signed-in labor company's contractors, or the signed-in contractor's labor companies,
        // as model/MyLaborModel of the other side: type, status filter.
        s.route("POST", "teamresources/page", c -> {
            String me = StubServer.str(c.user(), "id");
            JsonObject labor = s.find("labors", "userId", me);
            JsonObject contractor = s.find("contractors", "userId", me);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject link : c.rows("teamresources", "type", "status")) {
                if (labor != null && StubServer.str(labor, "id").equals(StubServer.str(link, "laborId"))) {
                    rows.add(contractorItem(s.find("contractors", "id", StubServer.str(link, "contractorId")), link));
                } else if (contractor != null && StubServer.str(contractor, "id").equals(StubServer.str(link, "contractorId"))) {
                    rows.add(laborItem(s.find("labors", "id", StubServer.str(link, "laborId")), link));
                }
            }
            return StubServer.ok(c.page(rows));
        });
        s.route("PUT", "teamresources/receive", c -> answer(s, c, "teamresources", "laborId", "labors", 1));
        s.route("PUT", "teamresources/reject", c -> answer(s, c, "teamresources", "laborId", "labors", 2));
        s.route("PUT", "teamresources/remove", c -> answer(s, c, "teamresources", "laborId", "labors", 3));

        // The signed-in worker's contractors as model/MyLaborModel: type, status filter.
        s.route("POST", "friends/builder/page", c -> {
            JsonObject worker = s.find("workers", "userId", StubServer.str(c.user(), "id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject link : c.rows("friends", "type", "status")) {
                if (worker != null && StubServer.str(worker, "id").equals(StubServer.str(link, "workerId"))) {
                    rows.add(contractorItem(s.find("contractors", "id", StubServer.str(link, "contractorId")), link));
                }
            }
            return StubServer.ok(c.page(rows));
        });

        // The signed-in contractor's workers as model/MomentsModel: status 1 the passed ones, status 0
        // the applications waiting for this contractor's answer.
        s.route("POST", "friends/contractor/page", c -> {
            JsonObject contractor = s.find("contractors", "userId", StubServer.str(c.user(), "id"));
            int status = c.intParam("status", 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject link : s.table("friends")) {
                if (contractor == null || !StubServer.str(contractor, "id").equals(StubServer.str(link, "contractorId"))) continue;
                if (StubServer.num(link, "status") != status || (status == 0 && StubServer.num(link, "type") != 1)) continue;
                rows.add(workerItem(s.find("workers", "id", StubServer.str(link, "workerId")), link));
            }
            return StubServer.ok(c.page(rows));
        });
        s.route("PUT", "friends/receive", c -> answer(s, c, "friends", "contractorId", "contractors", 1));
        s.route("PUT", "friends/reject", c -> answer(s, c, "friends", "contractorId", "contractors", 2));
        s.route("PUT", "friends/remove", c -> answer(s, c, "friends", "contractorId", "contractors", 3));

        // The notices the user sent to his work friends (the app asks with isSender 1), newest first,
        // as model/MomentNoticeModel.
        s.route("POST", "message/findFriendMessage", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : s.table("friendMessages")) {
                if (StubServer.str(c.user(), "id").equals(StubServer.str(row, "creatorId"))) rows.add(row);
            }
            rows.sort(Comparator.comparingLong((JsonObject row) -> StubServer.num(row, "updateTime")).reversed());
            return StubServer.ok(c.page(rows));
        });

        // Publishes a notice (title, content) to the user's work friends.
        s.route("POST", "message/sendFriends", c -> {
            String title = c.param("title");
            String content = c.param("content");
            if (title == null || title.trim().isEmpty()) return StubServer.fail("请输入标题");
            if (content == null || content.trim().isEmpty()) return StubServer.fail("请输入通知内容");
            JsonObject user = c.user();
            JsonObject row = new JsonObject();
            row.addProperty("messageId", StubServer.newId());
            row.addProperty("creatorId", StubServer.str(user, "id"));
            row.addProperty("creatorName", StubServer.str(user, "realname"));
            row.addProperty("creatorType", StubServer.num(user, "type"));
            row.addProperty("title", title);
            row.addProperty("content", content);
            row.addProperty("status", 0);
            row.addProperty("type2", 0);
            row.addProperty("updateTime", System.currentTimeMillis());
            s.table("friendMessages").add(row);
            return StubServer.ok("发布成功");
        });

        // The signed-in contractor's postings (model/RecruitmentModel), status -1 all.
        s.route("POST", "recruits/page", c -> {
            JsonObject contractor = s.find("contractors", "userId", StubServer.str(c.user(), "id"));
            int status = c.intParam("status", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : s.table("recruits")) {
                if (contractor == null || !StubServer.str(contractor, "id").equals(StubServer.str(row, "contractorsId"))) continue;
                if (status == -1 || StubServer.num(row, "status") == status) rows.add(row);
            }
            return StubServer.ok(c.page(rows));
        });

        // model/ClerkFilterModel for the work tab: the posting states and the kinds of work.
        s.route("GET", "conditions/index/works", c -> {
            JsonObject filter = new JsonObject();
            filter.add("status", StubServer.gson.toJsonTree(s.table("workStatuses")));
            filter.add("jobs", StubServer.gson.toJsonTree(s.table("skills")));
            return StubServer.ok(filter);
        });

        // Published postings of every contractor as model/JobRecordModel: status (-1 all published),
        // areas (province name), jobId.
        s.route("POST", "recruits/workshow/page", c -> {
            int status = c.intParam("status", -1);
            String area = c.param("areas");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : c.rows("recruits", "jobId")) {
                long st = StubServer.num(row, "status");
                if (st < 1 || (status != -1 && st != status)) continue;
                if (area != null && !area.equals(StubServer.str(row, "workProvince"))) continue;
                rows.add(workItem(s, row));
            }
            return StubServer.ok(c.page(rows));
        });

        // The signed-in worker's projectmembers rows: type 4 the invitations, type 3 the job records
        // (applications, and the invitations the worker accepted); status -1 all.
        s.route("POST", "projectmembers/builderjob/page", c -> {
            String me = StubServer.str(c.user(), "id");
            long type = c.intParam("type", 3);
            int status = c.intParam("status", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : s.table("projectmembers")) {
                if (!me.equals(StubServer.str(row, "userId"))) continue;
                long t = StubServer.num(row, "type");
                long st = StubServer.num(row, "status");
                boolean ofType = t == type || (type == 3 && t == 4 && st >= 2);
                if (ofType && (status == -1 || st == status)) rows.add(row);
            }
            return StubServer.ok(c.page(rows));
        });

        // Agrees to or refuses invitations and requests to join or leave a project (memberAgree,
        // memberReject: BeInvitedFragment, ClerkWaitReviewFragment).
        s.route("PUT", "projectmembers/receive", c -> answerMember(s, c, true));
        s.route("PUT", "projectmembers/reject", c -> answerMember(s, c, false));
    }

    // region filters
    private static JsonObject filter(StubServer s, String kind) {
        JsonArray ranges = new JsonArray();
        for (JsonObject row : s.table("filterRanges")) {
            if (kind.equals(StubServer.str(row, "kind"))) ranges.add(row);
        }
        JsonObject filter = new JsonObject();
        filter.add("projectTypeList", StubServer.gson.toJsonTree(s.table("serviceScopes")));
        filter.add("rangeTypeList", ranges);
        return filter;
    }

    private static boolean inArea(Call c, JsonObject row) {
        String area = c.param("serviceAreaNames");
        return area == null || area.isEmpty() || area.equals(StubServer.str(row, "province"));
    }

    /** The row's number lies within the request's bounds; an absent bound doesn't limit. */
    private static boolean inRange(JsonObject row, String field, Call c, String min, String max) {
        long v = StubServer.num(row, field);
        return v >= c.intParam(min, Integer.MIN_VALUE) && v <= c.intParam(max, Integer.MAX_VALUE);
    }

    private static List<JsonObject> sticky(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject row) -> !"true".equals(StubServer.str(row, "isSticky"))));
        return rows;
    }
    // endregion

    // region items
    /** A contractor as model/MyLaborModel, for a link row. */
    private static JsonObject contractorItem(JsonObject contractor, JsonObject link) {
        JsonObject item = linkItem(link);
        item.addProperty("name", StubServer.str(contractor, "realName"));
        item.addProperty("contractorId", StubServer.str(contractor, "id"));
        item.addProperty("userId", StubServer.str(contractor, "userId"));
        item.add("goodRate", contractor.get("praise"));
        item.addProperty("teamCount", StubServer.num(contractor, "friendCount"));
        item.addProperty("biddingCount", StubServer.num(contractor, "biddings"));
        copy(contractor, item, "picture", "province", "city", "serviceScope");
        return item;
    }

    /** A labor company as model/MyLaborModel, for a link row. */
    private static JsonObject laborItem(JsonObject labor, JsonObject link) {
        JsonObject item = linkItem(link);
        item.addProperty("name", StubServer.str(labor, "fullName"));
        item.add("goodRate", labor.get("praise"));
        item.addProperty("teamCount", StubServer.num(labor, "contractorsCount"));
        item.addProperty("biddingCount", StubServer.num(labor, "biddings"));
        copy(labor, item, "userId", "picture", "province", "city", "serviceScope", "registerCaptial");
        return item;
    }

    /** A worker as model/MomentsModel, for a link row. */
    private static JsonObject workerItem(JsonObject worker, JsonObject link) {
        JsonObject item = linkItem(link);
        JsonObject count = worker.getAsJsonObject("workerCount");
        item.addProperty("builderId", StubServer.str(worker, "id"));
        item.addProperty("mainSkill", StubServer.str(worker, "skillName"));
        item.addProperty("status", StubServer.num(worker, "status"));
        item.addProperty("workStatus", StubServer.num(worker, "status"));
        item.addProperty("goodRate", StubServer.num(count, "appraise"));
        item.addProperty("volume", StubServer.num(count, "volume"));
        item.addProperty("province", StubServer.str(worker, "addressProvince"));
        item.addProperty("city", StubServer.str(worker, "addressCity"));
        copy(worker, item, "name", "gender", "picture", "userId");
        return item;
    }

    private static JsonObject linkItem(JsonObject link) {
        JsonObject item = new JsonObject();
        copy(link, item, "id", "type", "status", "updateTime");
        return item;
    }

    /** A posting as model/JobRecordModel. */
    private static JsonObject workItem(StubServer s, JsonObject recruit) {
        JsonObject item = new JsonObject();
        copy(recruit, item, "id", "title", "salary", "count", "status", "createTime");
        item.addProperty("recruitId", StubServer.str(recruit, "id"));
        item.addProperty("contractorName", StubServer.str(s.find("contractors", "id", StubServer.str(recruit, "contractorsId")), "realName"));
        item.addProperty("jobName", StubServer.str(s.find("skills", "id", StubServer.str(recruit, "jobId")), "name"));
        item.addProperty("province", StubServer.str(recruit, "workProvince"));
        item.addProperty("city", StubServer.str(recruit, "workCity"));
        item.addProperty("county", StubServer.str(recruit, "workArea"));
        return item;
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) {
            if (from != null && from.has(f)) to.add(f, from.get(f));
        }
    }
    // endregion

    // region answers
    /** The body's array of ids. */
    private static List<String> ids(Call c) {
        List<String> ids = new ArrayList<>();
        JsonElement body = JsonParser.parseString(new String(c.bytes(), StandardCharsets.UTF_8));
        if (body.isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray()) ids.add(id.getAsString());
        }
        return ids;
    }

    /**
     * Sets the links to status (1 pass, 2 reject: pending links the user was asked; 3 remove: passed
     * links of the user). first/firstTable: the link's first side (the one whose invitations are
     * type 0). All ids are checked before any changes.
     */
    private static JsonObject answer(StubServer s, Call c, String table, String first, String firstTable, int status) {
        List<String> ids = ids(c);
        if (ids.isEmpty()) return StubServer.fail("请选择要处理的记录");
        String me = StubServer.str(c.user(), "id");
        String second = first.equals("laborId") ? "contractorId" : "workerId";
        String secondTable = first.equals("laborId") ? "contractors" : "workers";
        List<JsonObject> links = new ArrayList<>();
        for (String id : ids) {
            JsonObject link = s.find(table, "id", id);
            boolean isFirst = link != null && me.equals(StubServer.str(s.find(firstTable, "id", StubServer.str(link, first)), "userId"));
            boolean isSecond = link != null && me.equals(StubServer.str(s.find(secondTable, "id", StubServer.str(link, second)), "userId"));
            if (!isFirst && !isSecond) return StubServer.fail("记录不存在");
            long st = StubServer.num(link, "status");
            if (status == 3) {
                if (st != 1) return StubServer.fail("只能移除已通过的记录");
            } else {
                if (st != 0) return StubServer.fail("该记录已处理");
                // type 0: the first side invited, the second answers; type 1 the other way round
                boolean asked = StubServer.num(link, "type") == 0 ? isSecond : isFirst;
                if (!asked) return StubServer.fail("等待对方处理");
            }
            links.add(link);
        }
        for (JsonObject link : links) {
            link.addProperty("status", status);
            link.addProperty("updateTime", System.currentTimeMillis());
        }
        return StubServer.ok(null);
    }

    /**
     * receive (agree) or reject: an invitation (type 4, status 0) is answered by the invited worker:
     * 6 passed or 1 rejected; a request in a project (4 to join, 7 to leave) by the project's owner:
     * joining becomes 6 member or 1 rejected, leaving becomes 5 left or stays 6 member.
     */
    private static JsonObject answerMember(StubServer s, Call c, boolean agree) {
        List<String> ids = ids(c);
        if (ids.isEmpty()) return StubServer.fail("请选择要处理的记录");
        String me = StubServer.str(c.user(), "id");
        List<JsonObject> rows = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        for (String id : ids) {
            JsonObject row = s.find("projectmembers", "id", id);
            JsonObject project = row == null ? null : s.find("projects", "id", StubServer.str(row, "projectId"));
            boolean invited = row != null && StubServer.num(row, "type") == 4 && me.equals(StubServer.str(row, "userId"));
            if (!invited && (project == null || !me.equals(StubServer.str(project, "userId")))) return StubServer.fail("记录不存在");
            long st = StubServer.num(row, "status");
            if (invited ? st != 0 : st != 4 && st != 7) return StubServer.fail("该记录已处理");
            rows.add(row);
            states.add(st == 7 ? (agree ? 5 : 6) : !agree ? 1 : invited ? 2 : 6);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("status", states.get(i));
            rows.get(i).addProperty("updateTime", System.currentTimeMillis());
        }
        return StubServer.ok(null);
    }
    // endregion
}
