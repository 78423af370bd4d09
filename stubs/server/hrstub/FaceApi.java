// The backend stand-in's endpoints for face collection and contract signing (job 20).
package hrstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables: facePhotos (the photos the face check took, by project member), laborContracts (the
 * contracts of a bidding a member signs, type 0 labor contracts) and laborContractSigns (a member's
 * signature on one, with the company signed with and the signed document's key). A member is a
 * projectmembers row; a bidding's companies are its project's company and its labor company. The
 * documents are plain text of the contract, its parties and the signature's key.
 */
class FaceApi {

    /** The companies a member of the bidding can sign with. */
    private static List<JsonObject> companies(StubServer s, String biddingsId) {
        JsonObject bidding = s.find("biddings", "id", biddingsId);
        Set<String> ids = new LinkedHashSet<>();
        if (bidding == null) return new ArrayList<>();
        ids.add(StubServer.str(s.find("projects", "id", StubServer.str(bidding, "projectId")), "companyId"));
        ids.add(StubServer.str(bidding, "laborId"));
        String laborUser = StubServer.str(bidding, "laborUserId");
        for (JsonObject company : s.table("companies")) {
            JsonElement users = company.get("userIds");
            if (laborUser != null && users != null && users.getAsJsonArray().contains(new JsonPrimitive(laborUser))) ids.add(StubServer.str(company, "id"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject company = s.find("companies", "id", id);
            if (company != null) out.add(company);
        }
        return out;
    }

    private static JsonObject signOf(StubServer s, String contractId, String userId) {
        for (JsonObject row : s.table("laborContractSigns")) {
            if (StubServer.str(row, "contractId").equals(contractId) && StubServer.str(row, "userId").equals(userId)) return row;
        }
        return null;
    }

    private static JsonObject member(StubServer s, String userId, String biddingsId) {
        for (JsonObject row : s.table("projectmembers")) {
            if (userId != null && userId.equals(StubServer.str(row, "userId")) && StubServer.str(row, "biddingsId").equals(biddingsId)) return row;
        }
        return null;
    }

    /** The contract as a document for this member and company, with the signature if signed. */
    private static byte[] document(StubServer s, JsonObject contract, JsonObject member, JsonObject company) {
        JsonObject sign = member == null ? null : signOf(s, StubServer.str(contract, "id"), StubServer.str(member, "userId"));
        String text = StubServer.str(contract, "name") + "\n"
                + "项目：" + StubServer.str(s.find("projects", "id", StubServer.str(contract, "projectId")), "name") + "\n"
                + "甲方：" + (company == null ? "" : StubServer.str(company, "fullName")) + "\n"
                + "乙方：" + (member == null ? "" : StubServer.str(member, "name")) + "\n"
                + "乙方签字：" + (sign == null ? "未签字" : StubServer.str(sign, "signUrl")) + "\n";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void routes(StubServer s) {
        // The face check's photo post (JSON: biddingsId, userId (the member's infoId), id (projectMemberId),
        // imageBase in base64), sent without the session. The app takes a reply holding "message" as a
        // refusal with that text.
        s.open("POST", "userinfo/takePhoto", c -> {
            JsonObject reply = new JsonObject();
            JsonObject member = s.find("projectmembers", "id", c.param("id"));
            if (member == null || !StubServer.str(member, "infoId").equals(c.param("userId"))
                    || !StubServer.str(member, "biddingsId").equals(c.param("biddingsId"))) {
                reply.addProperty("message", "人员信息有误");
                return reply;
            }
            byte[] image;
            try {
                image = Base64.getDecoder().decode(String.valueOf(c.param("imageBase")));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) {
                reply.addProperty("message", "照片无法识别");
                return reply;
            }
            String key = "takePhoto-" + StubServer.newId() + ".jpg";
            s.files.put(key, image);
            JsonObject photo = new JsonObject();
            photo.addProperty("projectMemberId", c.param("id"));
            photo.addProperty("photo", key);
            photo.addProperty("createTime", System.currentTimeMillis());
            s.table("facePhotos").add(photo);
            return StubServer.ok(null);
        });

        // A manager sets a member's face (faceId: the uploaded key, stored as key + ".jpg") on the
        // member's projectmembers rows and user row.
        s.route("POST", "userinfo/modifyByManager", c -> {
            String userId = c.param("userId");
            String faceId = c.param("faceId");
            if (faceId == null || !s.files.containsKey(faceId + ".jpg")) return StubServer.fail("人脸照片未上传");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : s.table("projectmembers")) if (userId != null && userId.equals(StubServer.str(row, "userId"))) rows.add(row);
            JsonObject user = s.find("users", "id", userId);
            if (user != null) rows.add(user);
            if (rows.isEmpty()) return StubServer.fail("用户不存在");
            for (JsonObject row : rows) {
                row.addProperty("faceId", faceId);
                row.addProperty("picture", faceId + ".jpg");
            }
            return StubServer.ok(null);
        });

        // model/CompanyModel: the companies a member of biddingsId can sign with.
        s.route("POST", "laborContract/getCompanyList", c -> StubServer.ok(companies(s, c.param("biddingsId"))));

        // Page of model/ContractModel: the bidding's contracts of that type, status 1 and signUrl (the
        // signature's key) where userId signed it, else status 0.
        s.route("POST", "laborContract/getList", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject contract : c.rows("laborContracts", "biddingsId", "type")) {
                JsonObject m = contract.deepCopy();
                m.addProperty("projectName", StubServer.str(s.find("projects", "id", StubServer.str(contract, "projectId")), "name"));
                JsonObject sign = signOf(s, StubServer.str(contract, "id"), c.param("userId"));
                m.addProperty("status", sign == null ? 0 : 1);
                if (sign != null) m.add("signUrl", sign.get("signUrl"));
                out.add(m);
            }
            return StubServer.ok(c.page(out));
        });

        // A member signs a contract with a company (signUrl: the uploaded signature's key). Answers the
        // key of the signed document; the member's row shows signed with that contract.
        s.route("POST", "laborContract/sign", c -> {
            JsonObject contract = s.find("laborContracts", "id", c.param("contractId"));
            if (contract == null || !StubServer.str(contract, "biddingsId").equals(c.param("biddingsId"))) return StubServer.fail("合同不存在");
            JsonObject member = member(s, c.param("userId"), c.param("biddingsId"));
            if (member == null) return StubServer.fail("人员不存在");
            JsonObject company = s.find("companies", "id", c.param("companyId"));
            if (company == null || !companies(s, c.param("biddingsId")).contains(company)) return StubServer.fail("请选择签约公司");
            if (c.param("signUrl") == null || !s.files.containsKey(c.param("signUrl"))) return StubServer.fail("签名图片未上传");
            if (signOf(s, c.param("contractId"), c.param("userId")) != null) return StubServer.fail("该合同已签署");
            JsonObject sign = new JsonObject();
            sign.addProperty("id", "fc" + StubServer.newId());
            sign.addProperty("contractId", c.param("contractId"));
            sign.addProperty("userId", c.param("userId"));
            sign.addProperty("biddingsId", c.param("biddingsId"));
            sign.addProperty("companyId", c.param("companyId"));
            sign.addProperty("signUrl", c.param("signUrl"));
            sign.addProperty("createTime", System.currentTimeMillis());
            s.table("laborContractSigns").add(sign);
            String key = sign.get("id").getAsString() + ".docx";
            sign.addProperty("contractUrl", key);
            s.files.put(key, document(s, contract, member, company));
            member.addProperty("signed", true);
            member.addProperty("contractUrl", key);
            return StubServer.ok(key);
        });

        // The contract's preview document (query: id, companyId, userId, biddingsId).
        s.open("GET", "laborContract", c -> {
            JsonObject contract = s.find("laborContracts", "id", c.param("id"));
            if (contract == null) {
                c.status = 404;
                return StubServer.fail("合同不存在");
            }
            return document(s, contract, member(s, c.param("userId"), c.param("biddingsId")), s.find("companies", "id", c.param("companyId")));
        });
    }
}
