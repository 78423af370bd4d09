// The backend stand-in's endpoints for profile and company (job 19).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Profiles kept beside the users rows, by userId: jzcyzInfo (建筑从业者, type 3, model/JzcyzUserModel)
 * and cbrInfo (承包人, type 2, model/CbrUserModel, serviceScopeIds naming projecttypes rows).
 * A user's name and picture live in the users row (the login reply shows them), so the profile
 * replies read them there and the modify endpoints write them there.
 * companyInfo: a company (model/CompanyUserModel) and its userIds. recommends: whom a user
 * (userId) recommended (infoId), status 0 认证中, 1 享受权限, 2 不享权限; recommendCodes: a user's
 * code, made on first asking.
 */
class MeApi {
    private static final String[] JZCYZ = {"gender", "birthday", "status", "addressProvince", "addressCity", "addressCounty", "addressInfo",
            "birthplaceProvince", "birthplaceCity", "birthplaceCounty", "workTime", "edu", "summary"};
    private static final String[] CBR = {"teamname", "gender", "birthday", "serviceScopeIds", "serviceAreaIds", "summary", "province", "city", "county", "address"};
    private static final String[] COMPANY = {"contacts", "phone", "summary", "picture"};
    private static final String[] RECOMMEND_STATUS = {"认证中", "享受权限", "不享权限"};

    static void routes(StubServer s) {
        s.route("GET", "userinfo", c -> {
            JsonObject user = c.user();
            if (StubServer.num(user, "type") != 3) return StubServer.fail("当前账号不是建筑从业者");
            JsonObject info = profile(s, "jzcyzInfo", user).deepCopy();
            if (!info.has("edu")) info.addProperty("edu", -1);
            return StubServer.ok(withUser(info, user));
        });

        s.route("POST", "userinfo/modify", c -> modify(s, c, 3, "jzcyzInfo", JZCYZ));

        s.route("GET", "contractors", c -> {
            JsonObject user = c.user();
            if (StubServer.num(user, "type") != 2) return StubServer.fail("当前账号不是承包人");
            JsonObject info = withUser(profile(s, "cbrInfo", user).deepCopy(), user);
            info.addProperty("username", StubServer.str(user, "username"));
            JsonArray scopes = new JsonArray();
            if (info.has("serviceScopeIds")) {
                for (JsonElement id : info.getAsJsonArray("serviceScopeIds")) {
                    JsonObject scope = s.find("projecttypes", "id", id.getAsString());
                    if (scope != null) scopes.add(scope);
                }
            }
            info.add("serviceScopeList", scopes);
            info.remove("serviceScopeIds");
            return StubServer.ok(info);
        });

        s.route("POST", "contractors/modify", c -> modify(s, c, 2, "cbrInfo", CBR));

        s.route("GET", "projecttypes", c -> StubServer.ok(s.table("projecttypes")));

        // The signed-in user's company.
        s.route("GET", "company", c -> {
            JsonObject company = company(s, c);
            if (company == null) return StubServer.fail("未找到单位信息");
            JsonObject reply = company.deepCopy();
            reply.remove("userIds");
            return StubServer.ok(reply);
        });

        // contacts, phone, summary, picture; the contact's name and the picture are the signed-in
        // user's too.
        s.route("POST", "company", c -> {
            JsonObject company = company(s, c);
            if (company == null) return StubServer.fail("未找到单位信息");
            for (String f : COMPANY) {
                JsonElement v = c.body().get(f);
                if (v == null) continue;
                if (v.isJsonNull() || v.getAsString().trim().isEmpty()) return StubServer.fail("单位信息不能为空");
                company.add(f, v);
            }
            if (c.body().has("contacts")) c.user().add("realname", c.body().get("contacts"));
            if (c.body().has("picture")) c.user().add("picture", c.body().get("picture"));
            return StubServer.ok(null);
        });

        // model/RecommendCodeModel: the user's code and a page of the people the user recommended.
        s.route("POST", "recommendrecord", c -> {
            String me = StubServer.str(c.user(), "id");
            JsonObject code = s.find("recommendCodes", "userId", me);
            if (code == null) {
                code = new JsonObject();
                code.addProperty("userId", me);
                code.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
                s.table("recommendCodes").add(code);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : s.table("recommends")) {
                if (!me.equals(StubServer.str(row, "userId"))) continue;
                JsonObject who = s.find("users", "id", StubServer.str(row, "infoId"));
                JsonObject item = row.deepCopy();
                item.addProperty("realname", StubServer.str(who, "realname"));
                item.addProperty("picture", StubServer.str(who, "picture"));
                item.addProperty("statusName", RECOMMEND_STATUS[(int) StubServer.num(row, "status")]);
                rows.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("recommendCode", StubServer.str(code, "code"));
            reply.add("recommendList", c.page(rows));
            return StubServer.ok(reply);
        });

        // Opens the other account of a contractor (type 2) or worker (type 3): same phone and
        // password, the other type; the two are linked by anotherId. Answers the new account's id.
        s.route("POST", "user/build", c -> {
            JsonObject user = c.user();
            long type = StubServer.num(user, "type");
            if (type != 2 && type != 3) return StubServer.fail("当前身份不能开通其他账号");
            if (s.find("users", "id", StubServer.str(user, "anotherId")) != null) return StubServer.fail("已开通其他身份账号");
            JsonObject other = user.deepCopy();
            other.addProperty("id", "me" + StubServer.newId());
            other.addProperty("type", type == 2 ? 3 : 2);
            other.addProperty("anotherId", StubServer.str(user, "id"));
            other.remove("picture");
            s.table("users").add(other);
            user.addProperty("anotherId", StubServer.str(other, "id"));
            return StubServer.ok(StubServer.str(other, "id"));
        });
    }

    /** The user's row of a profile table, made empty on first use. */
    private static JsonObject profile(StubServer s, String table, JsonObject user) {
        JsonObject row = s.find(table, "userId", StubServer.str(user, "id"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", StubServer.str(user, "id"));
            s.table(table).add(row);
        }
        return row;
    }

    private static JsonObject withUser(JsonObject info, JsonObject user) {
        info.addProperty("id", StubServer.str(user, "id"));
        info.addProperty("realname", StubServer.str(user, "realname"));
        info.addProperty("picture", StubServer.str(user, "picture"));
        return info;
    }

    /** Sets the fields the body holds: realname and picture on the users row, the others on the profile. */
    private static JsonObject modify(StubServer s, Call c, int type, String table, String[] fields) {
        JsonObject user = c.user();
        if (StubServer.num(user, "type") != type) return StubServer.fail(type == 3 ? "当前账号不是建筑从业者" : "当前账号不是承包人");
        JsonObject body = c.body();
        if (body.has("realname") && StubServer.str(body, "realname").trim().isEmpty()) return StubServer.fail("姓名不能为空");
        JsonObject row = profile(s, table, user);
        for (String f : fields) {
            if (body.has(f)) row.add(f, body.get(f));
        }
        for (String f : new String[]{"realname", "picture"}) {
            if (body.has(f)) user.add(f, body.get(f));
        }
        return StubServer.ok(null);
    }

    private static JsonObject company(StubServer s, Call c) {
        String me = StubServer.str(c.user(), "id");
        for (JsonObject company : s.table("companyInfo")) {
            for (JsonElement id : company.getAsJsonArray("userIds")) {
                if (me.equals(id.getAsString())) return company;
            }
        }
        return null;
    }
}
