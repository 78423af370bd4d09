// The backend stand-in's endpoints for notices, inspections, tours, complaints and evaluations (jobs 12-15).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Who is on which bidding comes from ProjectApi.mine (the projects helper's companies, projects and
 * biddings); the rows here keep names copied in, as those do.
 * notices: a notice to one bidding: title, content, images ("k1;k2"), permission (the publisher's
 *   letter, then one per audience: a general contractor, b labour company, c contractor, d worker),
 *   creatorId, creatorName, creatorType. A user sees the notices he published, and those to a bidding
 *   of his whose permission holds his type's letter.
 * patrol: tours (type 1) and inspections (type 2) of a company's projects by its users: result
 *   1 正常 2 异常 3 警告, isRectify 1 to be rectified, 2 rectified; status 0 open, 1 rectified (waiting
 *   review), 2 reviewed; reviews [{userId, realname, status, updateTime}]. A review passes the
 *   rectification (review status 2) and the record is 正常 from then on.
 * feedback: complaints (type 1) and suggestions (type 2) on a project by its contractors and workers:
 *   userId the submitter, status 0 unreplied 1 replied; hasRead is the submitter's flag (cleared by a
 *   reply), handlerRead the general contractor's. The general contractor's users see those on their
 *   company's projects, everyone else his own.
 * comments: one evaluation of a member of a bidding (userType 0 its general contractor, 1 its labour
 *   company, 2 its contractor, 3 a worker on it) by one user: comment 0 praise 1 middle 2 bad, the
 *   scores of the member's kind. Who evaluates whom: see members().
 */
class NoticeApi {
    static final String LETTERS = "abcd";
    static final String[] CREATORS = {"总包方", "专业公司", "承包人"};
    static final String[] RESULTS = {"", "正常", "异常", "警告"};
    static final String[] FEEDBACK_STATUS = {"未回复", "已回复"};
    static final String[] COMMENT_STATUS = {"待评价", "已评价"};
    static final String[] ROLES = {"总包方", "专业公司", "承包人", "工人"};
    static final String[] SCORE_FIELDS = {"workingAttitude", "paymentSpeed", "credit", "quality", "carry", "coordinate", "projectManage", "services", "skill", "workEfficiency"};

    static void routes(StubServer s) {
        notices(s);
        patrol(s);
        feedback(s);
        comments(s);
    }

    // region notices
    private static void notices(StubServer s) {
        // The branches of the user's company, as SubCompanyModel (not in a Result).
        s.route("GET", "company/account/findFilialeUserOrCompany", c -> {
            JsonObject list = new JsonObject();
            JsonObject company = ProjectApi.company(s, c.user());
            JsonElement filiales = company == null ? null : company.get("filiales");
            list.add("list", filiales != null && filiales.isJsonArray() ? filiales : new JsonArray());
            return list;
        });

        // model/NoticeFilterModel (the user's biddings by project) or, for a worker,
        // NoticeJzcyzFilterModel (his biddings); both with the publisher types.
        s.route("GET", "conditions/center/announcement", c -> {
            JsonObject user = c.user();
            List<JsonObject> bids = ProjectApi.mine(s, user);
            JsonObject filter = new JsonObject();
            if (StubServer.num(user, "type") == 3) {
                JsonArray projects = new JsonArray();
                for (JsonObject b : bids) projects.add(ProjectApi.item(StubServer.str(b, "id"), StubServer.str(b, "projectName") + " " + StubServer.str(b, "name"), null));
                filter.add("projects", projects);
            } else {
                filter.add("projects", teams(bids));
            }
            filter.add("creator", ProjectApi.statuses(CREATORS));
            return StubServer.ok(filter);
        });

        // Page of model/NoticeModel, newest first: by filialeName, projectId, biddingsId, creatorType.
        s.route("POST", "announcement/find", c -> {
            JsonObject user = c.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : ProjectApi.sorted(s.table("notices"))) {
                JsonObject project = s.find("projects", "id", StubServer.str(n, "projectId"));
                if (sees(s, user, n) && ProjectApi.is(n, "projectId", c.param("projectId")) && ProjectApi.is(n, "biddingsId", c.param("biddingsId"))
                        && ProjectApi.is(n, "creatorType", c.param("creatorType")) && ProjectApi.is(project, "filialeName", c.param("filialeName"))) {
                    rows.add(noticeModel(n, user));
                }
            }
            return StubServer.ok(c.page(rows));
        });

        // model/NoticeDetailModel of a notice the user sees.
        s.route("GET", "announcement", c -> {
            JsonObject n = s.find("notices", "id", c.param("id"));
            if (n == null || !sees(s, c.user(), n)) return StubServer.fail("公告不存在");
            JsonObject m = new JsonObject();
            for (String f : new String[]{"id", "biddingsId", "title", "content", "images", "permission", "createTime", "updateTime"}) m.add(f, n.get(f));
            m.addProperty("creator", StubServer.str(n, "creatorName"));
            return StubServer.ok(m);
        });

        // Publishes to one of the user's biddings: biddingsId, permission, title, content, images.
        s.route("POST", "announcement", c -> {
            JsonObject user = c.user();
            JsonObject b = bidding(s, user, c.param("biddingsId"));
            if (b == null) return StubServer.fail("请选择项目");
            if (blank(c.param("title"))) return StubServer.fail("请输入标题");
            if (blank(c.param("content"))) return StubServer.fail("请输入公告内容");
            String permission = c.param("permission");
            if (permission == null || permission.length() < 2) return StubServer.fail("请选择发送对象");
            long now = System.currentTimeMillis();
            JsonObject n = new JsonObject();
            n.addProperty("id", StubServer.newId());
            n.addProperty("biddingsId", StubServer.str(b, "id"));
            n.addProperty("biddingsName", StubServer.str(b, "name"));
            n.addProperty("projectId", StubServer.str(b, "projectId"));
            n.addProperty("projectName", StubServer.str(b, "projectName"));
            n.addProperty("title", c.param("title"));
            n.addProperty("content", c.param("content"));
            n.addProperty("images", c.param("images"));
            n.addProperty("permission", permission);
            n.addProperty("creatorId", StubServer.str(user, "id"));
            n.addProperty("creatorName", StubServer.str(user, "realname"));
            n.addProperty("creatorType", StubServer.num(user, "type"));
            n.addProperty("createTime", now);
            n.addProperty("updateTime", now);
            s.table("notices").add(n);
            return StubServer.ok("发布成功");
        });
    }

    /** The user published it, or it went to a bidding of his with his type's letter in its permission. */
    private static boolean sees(StubServer s, JsonObject user, JsonObject n) {
        if (StubServer.str(user, "id").equals(StubServer.str(n, "creatorId"))) return true;
        String permission = StubServer.str(n, "permission");
        char letter = LETTERS.charAt((int) StubServer.num(user, "type"));
        return permission != null && permission.indexOf(letter) > 0 && bidding(s, user, StubServer.str(n, "biddingsId")) != null;
    }

    private static JsonObject noticeModel(JsonObject n, JsonObject user) {
        JsonObject m = new JsonObject();
        for (String f : new String[]{"id", "title", "creatorName", "biddingsId", "biddingsName", "projectName", "updateTime"}) m.add(f, n.get(f));
        m.addProperty("self", StubServer.str(user, "id").equals(StubServer.str(n, "creatorId")) ? 1 : 0);
        return m;
    }
    // endregion

    // region patrol
    private static void patrol(StubServer s) {
        // model/TourFilterModel for the lists: the company's projects (narrowed by projectKey), the
        // results and the company's patrol users.
        s.route("GET", "patrol/condition", c -> {
            JsonObject filter = new JsonObject();
            JsonArray projects = new JsonArray();
            for (JsonObject p : companyProjects(s, c.user())) {
                String name = StubServer.str(p, "name");
                if (blank(c.param("projectKey")) || name.contains(c.param("projectKey"))) projects.add(ProjectApi.item(StubServer.str(p, "id"), name, null));
            }
            filter.add("projects", projects);
            JsonArray results = new JsonArray();
            for (int i = 1; i < RESULTS.length; i++) results.add(ProjectApi.item(String.valueOf(i), RESULTS[i], String.valueOf(i)));
            filter.add("statusList", results);
            JsonArray users = new JsonArray();
            JsonObject company = ProjectApi.company(s, c.user());
            for (JsonObject u : s.table("users")) {
                if (StubServer.num(u, "patrol") == 1 && ProjectApi.has(company, "userIds", StubServer.str(u, "id"))) users.add(userFilter(u));
            }
            filter.add("users", users);
            return StubServer.ok(filter);
        });

        // model/TourFilterModel for adding: the company's projects and, of projectId, its devices
        // (deviceId) and its patrol points (the devices of type 7, 巡检设备).
        s.route("GET", "patrol/condition2", c -> {
            JsonObject filter = new JsonObject();
            JsonArray projects = new JsonArray();
            for (JsonObject p : companyProjects(s, c.user())) projects.add(ProjectApi.item(StubServer.str(p, "id"), StubServer.str(p, "name"), null));
            filter.add("projects", projects);
            JsonArray devices = new JsonArray();
            JsonArray points = new JsonArray();
            if (companyProject(s, c.user(), c.param("projectId")) != null) {
                for (JsonObject d : c.rows("doorControls", "projectId")) {
                    JsonObject item = ProjectApi.item(StubServer.str(d, "id"), StubServer.str(d, "name"), null);
                    if ("7".equals(StubServer.str(d, "doorControlTypeId"))) points.add(item);
                    else devices.add(item);
                }
            }
            filter.add("deviceId", devices);
            filter.add("patrolPoints", points);
            return StubServer.ok(filter);
        });

        // Page of model/InspectionModel, newest first, of the company's projects: by type, projectId,
        // result and userId (who made it).
        s.route("POST", "patrol/find", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : ProjectApi.sorted(c.rows("patrol", "type", "projectId", "result", "userId"))) {
                if (companyProject(s, c.user(), StubServer.str(p, "projectId")) != null) rows.add(inspectionModel(p));
            }
            return StubServer.ok(c.page(rows));
        });

        // model/InspectDetailModel; check 1 when the user may review it (rectified, not yet reviewed by him).
        s.route("GET", "patrol/getById", c -> {
            JsonObject p = patrolOf(s, c);
            if (p == null) return StubServer.fail("记录不存在");
            JsonObject m = p.deepCopy();
            m.addProperty("createTime", time(StubServer.num(p, "createTime")));
            m.addProperty("check", StubServer.num(p, "isRectify") == 2 && reviewOf(p, StubServer.str(c.user(), "id")) == null ? 1 : 0);
            return StubServer.ok(m);
        });

        // Adds a tour (type 1: areaName) or an inspection (type 2: inspectionId, a patrol point, and
        // deviceId if any) of a project: result, remark, isRectify, images ("k1;k2").
        s.route("POST", "patrol/save", c -> {
            JsonObject user = c.user();
            JsonObject project = companyProject(s, user, c.param("projectId"));
            if (project == null) return StubServer.fail("请选择工程");
            int type = c.intParam("type", 0);
            if (type != 1 && type != 2) return StubServer.fail("巡检类型错误");
            JsonObject point = s.find("doorControls", "id", c.param("inspectionId"));
            JsonObject device = s.find("doorControls", "id", c.param("deviceId"));
            if (type == 2 && (point == null || !ProjectApi.is(point, "projectId", StubServer.str(project, "id")))) return StubServer.fail("请选择巡检点");
            if (type == 1 && blank(c.param("areaName"))) return StubServer.fail("请输入巡视区域");
            int result = c.intParam("result", 0);
            if (result < 1 || result >= RESULTS.length) return StubServer.fail("请选择巡检结果");
            if (blank(c.param("remark"))) return StubServer.fail("请输入巡检意见");
            List<String> images = keys(c.param("images"));
            if (images.isEmpty()) return StubServer.fail("请上传巡检图片");
            long now = System.currentTimeMillis();
            JsonObject p = new JsonObject();
            p.addProperty("id", StubServer.newId());
            p.addProperty("type", type);
            p.addProperty("projectId", StubServer.str(project, "id"));
            p.addProperty("projectName", StubServer.str(project, "name"));
            p.addProperty("areaName", type == 1 ? c.param("areaName") : null);
            if (type == 2) {
                p.addProperty("inspectionId", StubServer.str(point, "id"));
                p.addProperty("inspectionDesc", StubServer.str(point, "name"));
                if (device != null) {
                    p.addProperty("deviceId", StubServer.str(device, "id"));
                    p.addProperty("deviceName", StubServer.str(device, "name"));
                }
            }
            p.addProperty("result", result);
            p.addProperty("remark", c.param("remark"));
            p.addProperty("isRectify", c.intParam("isRectify", 0) == 1 ? 1 : 0);
            p.addProperty("status", 0);
            p.add("images", StubServer.gson.toJsonTree(images));
            p.add("rectifyImages", new JsonArray());
            p.add("reviews", new JsonArray());
            p.addProperty("userId", StubServer.str(user, "id"));
            p.addProperty("realname", StubServer.str(user, "realname"));
            p.addProperty("createTime", now);
            p.addProperty("updateTime", now);
            s.table("patrol").add(p);
            return StubServer.ok(null);
        });

        // Rectifies a record that asks for it: userName, rectifyTeam, rectifyRemark, rectifyDate
        // ("yyyy-MM-dd HH:mm:ss"), images.
        s.route("POST", "patrol/rectify", c -> {
            JsonObject p = patrolOf(s, c);
            if (p == null) return StubServer.fail("记录不存在");
            if (StubServer.num(p, "isRectify") == 0) return StubServer.fail("该记录无需整改");
            if (StubServer.num(p, "isRectify") == 2) return StubServer.fail("该记录已整改");
            if (blank(c.param("userName"))) return StubServer.fail("请输入整改人");
            if (blank(c.param("rectifyTeam"))) return StubServer.fail("请输入整改班组");
            long date;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(String.valueOf(c.param("rectifyDate"))).getTime();
            } catch (ParseException e) {
                return StubServer.fail("请选择整改时间");
            }
            List<String> images = keys(c.param("images"));
            if (images.isEmpty()) return StubServer.fail("请上传整改图片");
            p.addProperty("userName", c.param("userName"));
            p.addProperty("rectifyTeam", c.param("rectifyTeam"));
            p.addProperty("rectifyRemark", c.param("rectifyRemark"));
            p.addProperty("rectifyDate", date);
            p.add("rectifyImages", StubServer.gson.toJsonTree(images));
            p.addProperty("isRectify", 2);
            p.addProperty("status", 1);
            p.addProperty("updateTime", System.currentTimeMillis());
            return StubServer.ok(null);
        });

        // Reviews a rectified record, once per user: the rectification passes and the record is closed as 正常.
        s.route("GET", "patrol/review", c -> {
            JsonObject user = c.user();
            JsonObject p = patrolOf(s, c);
            if (p == null) return StubServer.fail("记录不存在");
            if (StubServer.num(p, "isRectify") != 2) return StubServer.fail("该记录尚未整改");
            if (reviewOf(p, StubServer.str(user, "id")) != null) return StubServer.fail("您已审阅过该记录");
            long now = System.currentTimeMillis();
            JsonObject review = new JsonObject();
            review.addProperty("userId", StubServer.str(user, "id"));
            review.addProperty("realname", StubServer.str(user, "realname"));
            review.addProperty("status", 2);
            review.addProperty("updateTime", time(now));
            p.getAsJsonArray("reviews").add(review);
            p.addProperty("result", 1);
            p.addProperty("status", 2);
            p.addProperty("updateTime", now);
            return StubServer.ok(null);
        });
    }

    /** The projects of the user's company. */
    private static List<JsonObject> companyProjects(StubServer s, JsonObject user) {
        String companyId = StubServer.str(ProjectApi.company(s, user), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : ProjectApi.sorted(s.table("projects"))) {
            if (companyId != null && companyId.equals(StubServer.str(p, "companyId"))) out.add(p);
        }
        return out;
    }

    private static JsonObject companyProject(StubServer s, JsonObject user, String id) {
        for (JsonObject p : companyProjects(s, user)) if (StubServer.str(p, "id").equals(id)) return p;
        return null;
    }

    /** The patrol row of the request's id, when it belongs to the user's company. */
    private static JsonObject patrolOf(StubServer s, Call c) {
        JsonObject p = s.find("patrol", "id", c.param("id"));
        return p != null && companyProject(s, c.user(), StubServer.str(p, "projectId")) != null ? p : null;
    }

    private static JsonObject reviewOf(JsonObject p, String userId) {
        for (JsonElement r : p.getAsJsonArray("reviews")) {
            if (userId.equals(StubServer.str(r.getAsJsonObject(), "userId"))) return r.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject inspectionModel(JsonObject p) {
        JsonObject m = new JsonObject();
        for (String f : new String[]{"id", "type", "projectId", "areaName", "inspectionDesc", "deviceId", "deviceName", "result", "remark", "realname", "updateTime"}) m.add(f, p.get(f));
        m.addProperty("createTime", time(StubServer.num(p, "createTime")));
        JsonArray images = p.getAsJsonArray("images");
        m.addProperty("imageCount", images.size());
        m.addProperty("coverUrl", images.size() > 0 ? images.get(0).getAsString() : "");
        return m;
    }

    private static JsonObject userFilter(JsonObject u) {
        JsonObject m = new JsonObject();
        m.addProperty("id", StubServer.str(u, "id"));
        m.addProperty("userId", StubServer.str(u, "id"));
        m.addProperty("realname", StubServer.str(u, "realname"));
        return m;
    }
    // endregion

    // region feedback
    private static void feedback(StubServer s) {
        // model/TourFilterModel: the projects of the user's biddings and the reply states.
        s.route("GET", "feedback/condition1", c -> {
            Map<String, JsonObject> projects = new LinkedHashMap<>();
            for (JsonObject b : ProjectApi.mine(s, c.user())) {
                projects.putIfAbsent(StubServer.str(b, "projectId"), ProjectApi.item(StubServer.str(b, "projectId"), StubServer.str(b, "projectName"), null));
            }
            JsonObject filter = new JsonObject();
            filter.add("projects", ProjectApi.array(projects.values()));
            filter.add("statusList", ProjectApi.statuses(FEEDBACK_STATUS));
            return StubServer.ok(filter);
        });

        // StatusModel list of a project's biddings (the teams one can complain about).
        s.route("GET", "bidding/findByProjectId/{projectId}", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : ProjectApi.sorted(c.rows("biddings", "projectId"))) out.add(ProjectApi.item(StubServer.str(b, "id"), StubServer.str(b, "name"), null));
            return StubServer.ok(out);
        });

        // model/UserFilterModel list of the people on a bidding: its contractor and its workers.
        s.route("GET", "projectmembers/findByBiddingId/{id}", c -> {
            JsonArray out = new JsonArray();
            for (String id : people(s.find("biddings", "id", c.param("id")))) {
                JsonObject u = s.find("users", "id", id);
                if (u != null) out.add(userFilter(u));
            }
            return StubServer.ok(out);
        });

        // Files a complaint (type 1, on a team and one of its people if given) or a suggestion (type 2)
        // on a project of the user's biddings: content, isAnonymous, images ("name:key;name:key").
        s.route("POST", "feedback", c -> {
            JsonObject user = c.user();
            int type = c.intParam("type", 0);
            if (type != 1 && type != 2) return StubServer.fail("请选择反馈类型");
            JsonObject project = null;
            for (JsonObject b : ProjectApi.mine(s, user)) {
                if (StubServer.str(b, "projectId").equals(c.param("projectId"))) project = s.find("projects", "id", c.param("projectId"));
            }
            if (project == null) return StubServer.fail("请选择工程");
            if (blank(c.param("content"))) return StubServer.fail(type == 1 ? "请输入投诉内容" : "请输入建议内容");
            JsonObject b = type == 1 ? s.find("biddings", "id", c.param("biddingsId")) : null;
            if (b != null && !ProjectApi.is(b, "projectId", StubServer.str(project, "id"))) return StubServer.fail("班组不属于该工程");
            JsonObject object = b == null ? null : s.find("users", "id", c.param("objectId"));
            if (object != null && !people(b).contains(StubServer.str(object, "id"))) return StubServer.fail("被投诉人不在该班组");
            long now = System.currentTimeMillis();
            JsonObject f = new JsonObject();
            f.addProperty("id", StubServer.newId());
            f.addProperty("type", type);
            f.addProperty("projectId", StubServer.str(project, "id"));
            f.addProperty("projectName", StubServer.str(project, "name"));
            f.addProperty("biddingsId", b == null ? "" : StubServer.str(b, "id"));
            f.addProperty("biddingsName", b == null ? "" : StubServer.str(b, "name"));
            f.addProperty("objectId", object == null ? "" : StubServer.str(object, "id"));
            f.addProperty("objectName", object == null ? "" : StubServer.str(object, "realname"));
            f.addProperty("content", c.param("content"));
            f.addProperty("isAnonymous", c.intParam("isAnonymous", 0));
            f.add("images", StubServer.gson.toJsonTree(keys(c.param("images"))));
            f.addProperty("userId", StubServer.str(user, "id"));
            f.addProperty("submitter", StubServer.str(user, "realname"));
            f.addProperty("status", 0);
            f.addProperty("hasRead", 1);
            f.addProperty("handlerRead", 0);
            f.addProperty("reply", "");
            f.addProperty("handleUserName", "");
            f.addProperty("createTime", now);
            f.addProperty("updateTime", now);
            s.table("feedback").add(f);
            return StubServer.ok(null);
        });

        // Page of model/FeedbackModel, newest first: by status and projectId; hasRead the user's own.
        s.route("POST", "feedback/find", c -> {
            JsonObject user = c.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : ProjectApi.sorted(c.rows("feedback", "status", "projectId"))) {
                if (!handles(s, user, f)) continue;
                JsonObject m = new JsonObject();
                for (String k : new String[]{"id", "type", "createTime", "projectId", "projectName", "status"}) m.add(k, f.get(k));
                m.addProperty("hasRead", StubServer.num(f, handler(user) ? "handlerRead" : "hasRead"));
                m.addProperty("attachmentCount", f.getAsJsonArray("images").size());
                rows.add(m);
            }
            return StubServer.ok(c.page(rows));
        });

        // The common replies the reply screen offers (table feedbackReplies).
        s.route("GET", "feedback/commonReply", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : s.table("feedbackReplies")) out.add(StubServer.str(r, "text"));
            return StubServer.ok(out);
        });

        // model/FeedbackDetailModel; an anonymous submitter's name is shown only to himself.
        s.route("GET", "feedback/{id}", c -> {
            JsonObject f = feedbackOf(s, c);
            if (f == null) return StubServer.fail("反馈不存在");
            JsonObject m = f.deepCopy();
            if (StubServer.num(f, "isAnonymous") != 0 && !StubServer.str(c.user(), "id").equals(StubServer.str(f, "userId"))) m.addProperty("submitter", "匿名");
            return StubServer.ok(m);
        });

        s.route("GET", "feedback/read/{id}", c -> {
            JsonObject f = feedbackOf(s, c);
            if (f == null) return StubServer.fail("反馈不存在");
            f.addProperty(handler(c.user()) ? "handlerRead" : "hasRead", 1);
            return StubServer.ok(null);
        });

        // The general contractor's labour member (role 0) replies once: id, reply.
        s.route("POST", "feedback/check", c -> {
            JsonObject user = c.user();
            JsonObject f = feedbackOf(s, c);
            if (f == null) return StubServer.fail("反馈不存在");
            if (!handler(user) || StubServer.num(user, "role") != 0) return StubServer.fail("无权处理该反馈");
            if (StubServer.num(f, "status") == 1) return StubServer.fail("该反馈已回复");
            if (blank(c.param("reply"))) return StubServer.fail("请输入处理意见");
            long now = System.currentTimeMillis();
            f.addProperty("reply", c.param("reply"));
            f.addProperty("handleUserName", StubServer.str(user, "realname"));
            f.addProperty("handleTime", now);
            f.addProperty("updateTime", now);
            f.addProperty("status", 1);
            f.addProperty("hasRead", 0);
            f.addProperty("handlerRead", 1);
            return StubServer.ok(null);
        });
    }

    /** A general contractor's user: handles the feedback on his company's projects. */
    private static boolean handler(JsonObject user) {
        return StubServer.num(user, "type") == 0;
    }

    /** The submitter's own feedback, or for a general contractor's user that on his company's projects. */
    private static boolean handles(StubServer s, JsonObject user, JsonObject f) {
        if (!handler(user)) return StubServer.str(user, "id").equals(StubServer.str(f, "userId"));
        JsonObject project = s.find("projects", "id", StubServer.str(f, "projectId"));
        String companyId = StubServer.str(ProjectApi.company(s, user), "id");
        return companyId != null && companyId.equals(StubServer.str(project, "companyId"));
    }

    private static JsonObject feedbackOf(StubServer s, Call c) {
        JsonObject f = s.find("feedback", "id", c.param("id"));
        return f != null && handles(s, c.user(), f) ? f : null;
    }

    /** A bidding's contractor and workers (user ids). */
    private static List<String> people(JsonObject b) {
        List<String> out = new ArrayList<>();
        if (b == null) return out;
        if (StubServer.str(b, "contractorId") != null) out.add(StubServer.str(b, "contractorId"));
        JsonElement builders = b.get("builderIds");
        if (builders != null && builders.isJsonArray()) for (JsonElement e : builders.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }
    // endregion

    // region comments
    private static void comments(StubServer s) {
        // model/ClerkFilterModel of the evaluation list of a general contractor, a labour company or a
        // contractor: the user's biddings by project, and the evaluation states.
        for (String who : new String[]{"company", "labor", "contractor"}) {
            s.route("GET", "conditions/center/" + who + "/comment", c -> {
                JsonObject filter = new JsonObject();
                filter.add("projects", teams(ProjectApi.mine(s, c.user())));
                filter.add("status", ProjectApi.statuses(COMMENT_STATUS));
                return StubServer.ok(filter);
            });
        }

        // model/EvaluationJzcyzFilterModel: a worker's biddings and the evaluation states.
        s.route("GET", "conditions/center/builder/comment", c -> {
            JsonArray biddings = new JsonArray();
            for (JsonObject b : ProjectApi.mine(s, c.user())) biddings.add(ProjectApi.item(StubServer.str(b, "id"), StubServer.str(b, "name"), null));
            JsonObject filter = new JsonObject();
            filter.add("biddings", biddings);
            filter.add("status", ProjectApi.statuses(COMMENT_STATUS));
            return StubServer.ok(filter);
        });

        // Page of model/EvaluationModel: whom the user may evaluate, by projectId, biddingsId and status
        // (0 waiting, 1 evaluated).
        s.route("POST", "comment/member", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : members(s, c.user())) {
                if (ProjectApi.is(m, "projectId", c.param("projectId")) && ProjectApi.is(m, "biddingsId", c.param("biddingsId"))
                        && ProjectApi.is(m, "commentStatus", c.param("status"))) rows.add(m);
            }
            return StubServer.ok(c.page(rows));
        });

        // model/EvaluationDetailModel: the comment and its scores under the member's kind.
        s.route("GET", "comment/{commentId}", c -> {
            JsonObject row = s.find("comments", "id", c.param("commentId"));
            String me = StubServer.str(c.user(), "id");
            if (row == null || !(me.equals(StubServer.str(row, "createor")) || me.equals(StubServer.str(row, "userId")))) return StubServer.fail("评价不存在");
            JsonObject comment = new JsonObject();
            for (String f : new String[]{"id", "biddingsId", "comment", "commenter", "createor", "impression", "remark", "createTime", "updateTime"}) comment.add(f, row.get(f));
            comment.addProperty("scoreId", StubServer.str(row, "id"));
            comment.addProperty("type", StubServer.num(row, "userType"));
            JsonObject score = new JsonObject();
            for (String f : new String[]{"id", "userId", "createTime", "updateTime"}) score.add(f, row.get(f));
            for (String f : SCORE_FIELDS) if (row.has(f)) score.add(f, row.get(f));
            JsonObject detail = new JsonObject();
            detail.add("comment", comment);
            detail.add(new String[]{"commentCompanyScore", "commentLaborScore", "commentContractorsScore", "commentUserScore"}[(int) StubServer.num(row, "userType")], score);
            return StubServer.ok(detail);
        });

        s.route("PUT", "comment/company", c -> evaluate(s, c, 0, "carry", "coordinate", "paymentSpeed"));
        s.route("PUT", "comment/labor", c -> evaluate(s, c, 1, "credit"));
        // A general contractor or a labour company scores a contractor's management, service and
        // quality; his workers score him as one scores a company.
        s.route("PUT", "comment/contractor", c -> StubServer.num(c.user(), "type") <= 1
                ? evaluate(s, c, 2, "projectManage", "services", "quality")
                : evaluate(s, c, 2, "carry", "coordinate", "paymentSpeed"));
        s.route("PUT", "comment/user", c -> evaluate(s, c, 3, "skill", "workEfficiency", "workingAttitude"));
    }

    /**
     * Model/EvaluationModel rows of whom the user evaluates on each of his biddings: a general
     * contractor its labour company and contractor; a labour company its general contractor and
     * contractor; a contractor its labour company and workers; a worker his contractor.
     */
    private static List<JsonObject> members(StubServer s, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : ProjectApi.mine(s, user)) {
            switch ((int) StubServer.num(user, "type")) {
                case 0:
                    member(s, out, user, b, 1, StubServer.str(b, "laborId"), StubServer.str(b, "laborName"));
                    member(s, out, user, b, 2, StubServer.str(b, "contractorId"), StubServer.str(b, "contractorName"));
                    break;
                case 1:
                    member(s, out, user, b, 0, StubServer.str(b, "companyId"), StubServer.str(b, "companyName"));
                    member(s, out, user, b, 2, StubServer.str(b, "contractorId"), StubServer.str(b, "contractorName"));
                    break;
                case 2:
                    member(s, out, user, b, 1, StubServer.str(b, "laborId"), StubServer.str(b, "laborName"));
                    for (String id : people(b)) {
                        if (!id.equals(StubServer.str(b, "contractorId"))) member(s, out, user, b, 3, id, StubServer.str(s.find("users", "id", id), "realname"));
                    }
                    break;
                default:
                    member(s, out, user, b, 2, StubServer.str(b, "contractorId"), StubServer.str(b, "contractorName"));
            }
        }
        return out;
    }

    private static void member(StubServer s, List<JsonObject> out, JsonObject user, JsonObject b, int type, String id, String name) {
        if (id == null) return;
        JsonObject m = new JsonObject();
        m.addProperty("projectMemberId", StubServer.str(b, "id") + "-" + id);
        m.addProperty("userId", id);
        m.addProperty("userType", type);
        m.addProperty("name", name);
        m.addProperty("roleName", ROLES[type]);
        m.addProperty("biddingsId", StubServer.str(b, "id"));
        m.addProperty("biddingsName", StubServer.str(b, "name"));
        m.addProperty("projectId", StubServer.str(b, "projectId"));
        m.addProperty("projectName", StubServer.str(b, "projectName"));
        m.addProperty("picture", StubServer.str(s.find("users", "id", id), "picture"));
        JsonObject comment = null;
        for (JsonObject row : s.table("comments")) {
            if (StubServer.str(user, "id").equals(StubServer.str(row, "createor")) && StubServer.str(m, "projectMemberId").equals(StubServer.str(row, "projectMemberId"))) comment = row;
        }
        m.addProperty("commentStatus", comment == null ? 0 : 1);
        m.addProperty("commentId", comment == null ? "" : StubServer.str(comment, "id"));
        out.add(m);
    }

    /** Saves the user's evaluation of one of his members of the endpoint's kind, scored 1 to 5 on each field; answers its id. */
    private static Object evaluate(StubServer s, Call c, int type, String... scores) {
        JsonObject user = c.user();
        JsonObject m = null;
        for (JsonObject x : members(s, user)) {
            if (StubServer.num(x, "userType") == type && StubServer.str(x, "projectMemberId").equals(c.param("projectMemberId"))) m = x;
        }
        if (m == null) return StubServer.fail("评价对象不存在");
        if (StubServer.num(m, "commentStatus") == 1) return StubServer.fail("已评价过该成员");
        for (String f : scores) {
            int v = c.intParam(f, 0);
            if (v < 1 || v > 5) return StubServer.fail("请为每一项打分");
        }
        int comment = c.intParam("comment", -1);
        if (comment < 0 || comment > 2) return StubServer.fail("请选择好评、中评或差评");
        long now = System.currentTimeMillis();
        JsonObject row = new JsonObject();
        row.addProperty("id", StubServer.newId());
        for (String f : new String[]{"projectMemberId", "userId", "userType", "biddingsId", "projectId"}) row.add(f, m.get(f));
        row.addProperty("createor", StubServer.str(user, "id"));
        row.addProperty("commenter", StubServer.str(user, "realname"));
        row.addProperty("comment", comment);
        row.addProperty("impression", c.param("impression"));
        row.addProperty("remark", c.param("remark"));
        for (String f : scores) row.addProperty(f, c.intParam(f, 0));
        row.addProperty("createTime", now);
        row.addProperty("updateTime", now);
        s.table("comments").add(row);
        return StubServer.ok(StubServer.str(row, "id"));
    }
    // endregion

    // region helpers
    /** model/ClerkTeamFilterModel list: the biddings grouped under their projects. */
    private static JsonArray teams(List<JsonObject> bids) {
        Map<String, JsonObject> projects = new LinkedHashMap<>();
        for (JsonObject b : bids) {
            String id = StubServer.str(b, "projectId");
            JsonObject team = projects.get(id);
            if (team == null) {
                team = new JsonObject();
                team.add("project", ProjectApi.item(id, StubServer.str(b, "projectName"), null));
                team.add("biddingsList", new JsonArray());
                projects.put(id, team);
            }
            team.getAsJsonArray("biddingsList").add(ProjectApi.item(StubServer.str(b, "id"), StubServer.str(b, "name"), null));
        }
        return ProjectApi.array(projects.values());
    }

    /** One of the user's biddings by id, or null. */
    private static JsonObject bidding(StubServer s, JsonObject user, String id) {
        for (JsonObject b : ProjectApi.mine(s, user)) if (StubServer.str(b, "id").equals(id)) return b;
        return null;
    }

    /** The non-empty parts of a ";"-joined list of image keys. */
    private static List<String> keys(String joined) {
        List<String> out = new ArrayList<>();
        if (joined == null) return out;
        for (String k : joined.split(";")) if (!k.trim().isEmpty()) out.add(k);
        return out;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(millis);
    }
    // endregion
}
