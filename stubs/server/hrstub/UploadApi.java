// The backend stand-in's file storage (in place of the Qiniu cloud and the image host): upload tokens, the upload the Qiniu stand-in sends, and stored files served back by key.
package hrstub;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;

class UploadApi {
    static void routes(StubServer s) {
        s.route("GET", "upload/token", c -> {
            String token = StubServer.newId();
            s.uploadTokens.add(token);
            return StubServer.ok(token);
        });

        // Body: the file's bytes; query: token, and key (when absent the key is the content's SHA-1).
        // Replies {key, hash}, or {error} with status 401 for a token this server didn't give.
        s.open("POST", "upload", c -> {
            JsonObject reply = new JsonObject();
            if (!s.uploadTokens.contains(c.param("token"))) {
                c.status = 401;
                reply.addProperty("error", "invalid upload token");
                return reply;
            }
            String hash = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(c.bytes())));
            String key = c.param("key");
            if (key == null || key.isEmpty()) key = hash;
            s.files.put(key, c.bytes());
            reply.addProperty("key", key);
            reply.addProperty("hash", hash);
            return reply;
        });

        // Image URLs (util/ImageUtil, DownloadService) are the stored key under the server's root.
        s.open("GET", "{key}", c -> {
            byte[] bytes = s.files.get(c.param("key"));
            if (bytes == null) {
                c.status = 404;
                return StubServer.fail("文件不存在");
            }
            return bytes;
        });
    }
}
