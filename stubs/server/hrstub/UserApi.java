// The backend stand-in's sign-in endpoints: login, the signed-in user, logout, role switch, account clearing, home notification counts and the version check.
package hrstub;

import com.google.gson.JsonObject;

class UserApi {
    // model/UserModel's own fields and model/User's fields, as a users row holds them (the password is neither)
    private static final String[] MODEL = {"anotherId", "encry", "faceId", "info_id", "picture", "realname", "realNameAuth", "sucflag", "userVerify"};
    private static final String[] USER = {"id", "phone", "username", "type", "role", "status", "totalScore", "createTime", "updateTime", "stickyStatus", "recommendStatus"};

    /** A users row as model/UserModel. */
    static JsonObject model(JsonObject row) {
        JsonObject model = new JsonObject();
        JsonObject user = new JsonObject();
        for (String f : MODEL) if (row.has(f)) model.add(f, row.get(f));
        for (String f : USER) if (row.has(f)) user.add(f, row.get(f));
        model.add("user", user);
        return model;
    }

    static void routes(StubServer s) {
        // The app reads the SESSION cookie from Set-Cookie and the token from ZrappTokenNew; it sends them back as Cookie and ZrappToken.
        s.open("POST", "user/login", c -> {
            JsonObject user = s.find("users", "phone", c.param("phone"));
            if (user == null) return StubServer.fail("该手机号未注册");
            if (!StubServer.str(user, "password").equals(c.param("password"))) return StubServer.fail("密码错误");
            String session = s.newSession(StubServer.str(user, "id"));
            c.header("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
            c.header("ZrappTokenNew", s.tokenOf(session));
            return StubServer.ok(model(user));
        });

        s.route("GET", "user/", c -> StubServer.ok(model(c.user())));

        s.route("GET", "user/logout", c -> {
            s.endSession(c.session());
            return StubServer.ok(null);
        });

        // Switches the session to the user's other account (anotherId: a contractor's worker account and back).
        s.route("POST", "user/switchRole", c -> {
            JsonObject other = s.find("users", "id", StubServer.str(c.user(), "anotherId"));
            if (other == null) return StubServer.fail("未开通其他身份账号");
            s.sessions.put(c.session(), StubServer.str(other, "id"));
            return StubServer.ok(model(other));
        });

        // Removes the account, ends its sessions and unlinks it from its other account.
        s.route("GET", "user/accountClear", c -> {
            JsonObject user = c.user();
            String id = StubServer.str(user, "id");
            s.table("users").remove(user);
            for (JsonObject row : s.table("users")) if (id.equals(StubServer.str(row, "anotherId"))) row.remove("anotherId");
            s.tokens.values().removeIf(session -> id.equals(s.sessions.get(session)));
            s.sessions.values().removeIf(id::equals);
            return StubServer.ok(null);
        });

        // model/HomeNumModel: the user's unread feedback rows; patrol (InspectionNumModel) from the user's
        // patrol flag and the user's patrol rows: add = status 0 (new), num1 = all, num2 = status 1 (in hand).
        s.route("GET", "userBase/findNotification", c -> {
            JsonObject user = c.user();
            String id = StubServer.str(user, "id");
            int feedback = 0, add = 0, all = 0, inHand = 0;
            for (JsonObject row : s.table("feedback")) {
                if (id.equals(StubServer.str(row, "userId")) && StubServer.num(row, "hasRead") == 0) feedback++;
            }
            for (JsonObject row : s.table("patrol")) {
                if (!id.equals(StubServer.str(row, "userId"))) continue;
                all++;
                if (StubServer.num(row, "status") == 0) add++;
                if (StubServer.num(row, "status") == 1) inHand++;
            }
            JsonObject patrol = new JsonObject();
            patrol.addProperty("isTrue", StubServer.num(user, "patrol"));
            patrol.addProperty("add", add);
            patrol.addProperty("num1", all);
            patrol.addProperty("num2", inHand);
            JsonObject num = new JsonObject();
            num.addProperty("feedback", feedback);
            num.add("patrol", patrol);
            return StubServer.ok(num);
        });

        // NetResult: code 1 with model/VersionModel when the newest version for systemType is above vcode.
        s.open("GET", "appversion/forceUpdate", c -> {
            JsonObject latest = null;
            for (JsonObject row : c.rows("appversion", "systemType")) {
                if (latest == null || StubServer.num(row, "no") > StubServer.num(latest, "no")) latest = row;
            }
            if (latest != null && StubServer.num(latest, "no") > c.intParam("vcode", 0)) return StubServer.net(1, "发现新版本", latest);
            return StubServer.net(0, "已是最新版本", null);
        });
    }
}
