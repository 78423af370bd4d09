// The backend stand-in's endpoints for registration and password reset (job 2): the image code, SMS codes, register, and the three reset steps.
package hrstub;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class AccountApi {
    // Seven-segment digits: bits a (top), b (upper right), c (lower right), d (bottom), e (lower left), f (upper left), g (middle).
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    private static final Random random = new Random();

    /** The code drawn as a 90x36 JPEG, digit by digit in segments, over a few noise lines. */
    static byte[] image(String code) throws Exception {
        BufferedImage img = new BufferedImage(90, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf0f4f8));
        g.fillRect(0, 0, 90, 36);
        g.setColor(new Color(0xb0c0d0));
        for (int i = 0; i < 4; i++) g.drawLine(random.nextInt(90), random.nextInt(36), random.nextInt(90), random.nextInt(36));
        g.setColor(new Color(0x1e50a0));
        for (int i = 0; i < code.length(); i++) {
            int s = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + i * 20, y = 6 + random.nextInt(4), w = 12, h = 11, t = 3;
            if ((s & 0x01) != 0) g.fillRect(x, y, w, t);
            if ((s & 0x02) != 0) g.fillRect(x + w - t, y, t, h);
            if ((s & 0x04) != 0) g.fillRect(x + w - t, y + h, t, h);
            if ((s & 0x08) != 0) g.fillRect(x, y + 2 * h - t, w, t);
            if ((s & 0x10) != 0) g.fillRect(x, y + h, t, h);
            if ((s & 0x20) != 0) g.fillRect(x, y, t, h);
            if ((s & 0x40) != 0) g.fillRect(x, y + h - 1, w, t);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** The users row of this phone and type, or null. */
    private static JsonObject user(StubServer s, String phone, String type) {
        for (JsonObject row : s.table("users")) {
            if (phone != null && phone.equals(StubServer.str(row, "phone")) && type.equals(String.valueOf(StubServer.num(row, "type")))) return row;
        }
        return null;
    }

    /** Whether the SMS code sent to this phone for this type (0 register, 1 reset) is the given one; a matching code is used up. */
    private static boolean smsCode(StubServer s, String phone, String type, String code) {
        for (JsonObject row : s.table("smscode")) {
            if (phone != null && phone.equals(StubServer.str(row, "phone")) && type.equals(StubServer.str(row, "type"))) {
                if (!StubServer.str(row, "code").equals(code)) return false;
                s.table("smscode").remove(row);
                return true;
            }
        }
        return false;
    }

    static void routes(StubServer s) {
        // Reset tokens -> user id: those that step 2 (identity) takes, and those that step 3 (new password) takes.
        Map<String, String> identityTokens = new HashMap<>();
        Map<String, String> resetTokens = new HashMap<>();

        // A new code for the request's session (a new session, set as its cookie, when it carries none), kept in table kaptcha.
        s.open("GET", "kaptcha.jpg", c -> {
            String session = c.session();
            if (session == null) {
                session = StubServer.newId();
                c.header("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
            }
            s.table("kaptcha").remove(s.find("kaptcha", "session", session));
            JsonObject row = new JsonObject();
            row.addProperty("session", session);
            row.addProperty("code", digits(4));
            s.table("kaptcha").add(row);
            return image(StubServer.str(row, "code"));
        });

        // type 0: registering, 1: resetting the password (the phone must have an account). validate is the image code of the session.
        // The code "sent" is kept in table smscode, one per phone and type.
        s.open("POST", "user/code", c -> {
            JsonObject kaptcha = s.find("kaptcha", "session", c.session());
            if (kaptcha == null) return StubServer.fail("请先获取图形验证码");
            if (!StubServer.str(kaptcha, "code").equalsIgnoreCase(c.param("validate"))) return StubServer.fail("图形验证码不正确");
            String phone = c.param("phone");
            String type = String.valueOf(c.intParam("type", 0));
            if (type.equals("1") && s.find("users", "phone", phone) == null) return StubServer.fail("该手机号未注册");
            s.table("smscode").removeIf(row -> phone.equals(StubServer.str(row, "phone")) && type.equals(StubServer.str(row, "type")));
            JsonObject row = new JsonObject();
            row.addProperty("phone", phone);
            row.addProperty("type", type);
            row.addProperty("code", digits(6));
            s.table("smscode").add(row);
            return StubServer.ok(null);
        });

        // The name of the person who already has an account with this phone (a contractor's worker account and back).
        s.open("GET", "user/getUsername/{phone}", c -> {
            JsonObject user = s.find("users", "phone", c.param("phone"));
            if (user == null) return StubServer.fail("该手机号未注册");
            return StubServer.ok(StubServer.str(user, "username"));
        });

        // A new account of the chosen type (0 general contractor ... 3 worker) as its main role (2); a phone holds one account per type.
        s.open("POST", "user/register", c -> {
            String phone = c.param("phone");
            String type = String.valueOf(c.intParam("type", 0));
            if (user(s, phone, type) != null) return StubServer.fail("该手机号已注册");
            if (!smsCode(s, phone, "0", c.param("code"))) return StubServer.fail("短信验证码不正确");
            String name = c.param("username");
            JsonObject same = s.find("users", "phone", phone);
            if (name == null && same != null) name = StubServer.str(same, "username");
            JsonObject row = new JsonObject();
            row.addProperty("id", "ac" + StubServer.newId());
            row.addProperty("phone", phone);
            row.addProperty("password", c.param("password"));
            row.addProperty("username", name);
            row.addProperty("realname", name);
            row.addProperty("type", Integer.parseInt(type));
            row.addProperty("role", 2);
            row.addProperty("createTime", System.currentTimeMillis());
            s.table("users").add(row);
            return StubServer.ok(UserApi.model(row).get("user"));
        });

        // Step 1, model/ResetPwd1Model: toPage 1 when the account has an identity number on file (step 2 checks it), else 2.
        s.open("POST", "user/reset1", c -> {
            String phone = c.param("phone");
            JsonObject user = s.find("users", "phone", phone);
            if (user == null) return StubServer.fail("该手机号未注册");
            if (!smsCode(s, phone, "1", c.param("code"))) return StubServer.fail("短信验证码不正确");
            boolean identity = user.has("idCard") || user.has("cerNumber");
            String token = StubServer.newId();
            (identity ? identityTokens : resetTokens).put(token, StubServer.str(user, "id"));
            JsonObject model = new JsonObject();
            model.addProperty("resetToken", token);
            model.addProperty("userId", StubServer.str(user, "id"));
            model.addProperty("toPage", identity ? 1 : 2);
            model.addProperty("userType", StubServer.num(user, "type"));
            return StubServer.ok(model);
        });

        // Step 2: the ID card (contractors, workers) or certificate number (companies) must be the one on file; model/ResetPwd2Model.
        s.open("POST", "user/reset2", c -> {
            String userId = c.param("userId");
            if (!userId.equals(identityTokens.get(c.param("resetToken")))) return StubServer.fail("验证已失效，请重新验证手机号");
            JsonObject user = s.find("users", "id", userId);
            String field = c.param("idCard") != null ? "idCard" : "cerNumber";
            if (!c.param(field).equalsIgnoreCase(String.valueOf(StubServer.str(user, field)))) return StubServer.fail("证件号码不正确");
            identityTokens.remove(c.param("resetToken"));
            String token = StubServer.newId();
            resetTokens.put(token, userId);
            JsonObject model = new JsonObject();
            model.addProperty("resetToken2", token);
            return StubServer.ok(model);
        });

        // Step 3: the new password, with the token of the step before.
        s.open("POST", "user/reset3", c -> {
            String userId = c.param("userId");
            if (userId == null || !userId.equals(resetTokens.get(c.param("resetToken2")))) return StubServer.fail("验证已失效，请重新验证手机号");
            resetTokens.remove(c.param("resetToken2"));
            s.find("users", "id", userId).addProperty("password", c.param("password"));
            return StubServer.ok(null);
        });
    }
}
