// The backend stand-in's endpoints for the forum (job 18).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * blogTypes: the topics (model/BlogTypeModel); isPublic 1 the ones users post under, the pseudo
 * topic id -1 "全部" lists every post. blogs: posts by userId under topicTypeId, with the HTML
 * content, counts, and praisedBy (the users who praised). blogReplies: by workerArticleId, status 1
 * shown, 0 deleted (kept, so the list shows it as deleted).
 */
class BlogApi {
    private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");

    static void routes(StubServer s) {
        // Every topic, for the tabs; sorted by sort.
        s.route("GET", "workerArticle/getTopicTypeAll", c -> StubServer.ok(types(s, false)));

        // The topics users post under.
        s.route("GET", "workerArticle/getTopicType", c -> StubServer.ok(types(s, true)));

        // Page of model/BlogModel, newest first: type (topic id, -1 all), title (a word of the
        // title or of the text).
        s.route("POST", "workerArticle/find", c -> {
            long type = c.intParam("type", -1);
            String word = c.param("title");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject blog : s.table("blogs")) {
                if (type >= 0 && type != StubServer.num(blog, "topicTypeId")) continue;
                if (word != null && !word.isEmpty() && !StubServer.str(blog, "title").contains(word)
                        && !text(StubServer.str(blog, "content")).contains(word)) continue;
                rows.add(blog);
            }
            rows.sort(Comparator.comparingLong((JsonObject row) -> StubServer.num(row, "createTime")).reversed());
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject blog : rows) items.add(item(s, blog));
            return StubServer.ok(c.page(items));
        });

        // model/BlogDetailModel.
        s.route("GET", "workerArticle/{id}", c -> {
            JsonObject blog = s.find("blogs", "id", c.param("id"));
            if (blog == null) return StubServer.fail("该工友圈已删除");
            JsonObject detail = item(s, blog);
            for (String f : new String[]{"content", "createTime", "readCount", "userId"}) detail.add(f, blog.get(f));
            return StubServer.ok(detail);
        });

        // topicTypeId, title, content (HTML).
        s.route("POST", "workerArticle", c -> {
            JsonObject type = s.find("blogTypes", "id", c.param("topicTypeId"));
            if (type == null || StubServer.num(type, "id") < 0 || StubServer.num(type, "isPublic") != 1) return StubServer.fail("请选择话题");
            String title = c.param("title");
            String content = c.param("content");
            if (title == null || title.trim().isEmpty()) return StubServer.fail("请输入标题");
            if (content == null || text(content).trim().isEmpty() && !IMG.matcher(content).find()) return StubServer.fail("请输入内容");
            JsonObject blog = new JsonObject();
            blog.addProperty("id", "bl" + StubServer.newId());
            blog.addProperty("userId", StubServer.str(c.user(), "id"));
            blog.addProperty("topicTypeId", StubServer.num(type, "id"));
            blog.addProperty("title", title);
            blog.addProperty("content", content);
            blog.addProperty("createTime", System.currentTimeMillis());
            blog.addProperty("readCount", 0);
            blog.addProperty("praiseCount", 0);
            blog.addProperty("shareCount", 0);
            blog.add("praisedBy", new JsonArray());
            s.table("blogs").add(blog);
            return StubServer.ok(null);
        });

        // Only the poster deletes a post; its replies go with it.
        s.route("DELETE", "workerArticle/{id}", c -> {
            JsonObject blog = s.find("blogs", "id", c.param("id"));
            if (blog == null) return StubServer.fail("该工友圈已删除");
            if (!StubServer.str(blog, "userId").equals(StubServer.str(c.user(), "id"))) return StubServer.fail("只能删除自己发布的工友圈");
            s.table("blogs").remove(blog);
            s.table("blogReplies").removeIf(r -> StubServer.str(blog, "id").equals(StubServer.str(r, "workerArticleId")));
            return StubServer.ok(null);
        });

        // Each user praises a post once.
        s.route("GET", "workerArticle/praise/{id}", c -> {
            JsonObject blog = s.find("blogs", "id", c.param("id"));
            if (blog == null) return StubServer.fail("该工友圈已删除");
            if (!blog.has("praisedBy")) blog.add("praisedBy", new JsonArray());
            JsonArray praisedBy = blog.getAsJsonArray("praisedBy");
            String me = StubServer.str(c.user(), "id");
            for (int i = 0; i < praisedBy.size(); i++) {
                if (me.equals(praisedBy.get(i).getAsString())) return StubServer.fail("您已经点过赞了");
            }
            praisedBy.add(me);
            blog.addProperty("praiseCount", StubServer.num(blog, "praiseCount") + 1);
            return StubServer.ok(null);
        });

        s.route("GET", "workerArticle/share/{id}", c -> count(s, c, "shareCount"));

        s.route("GET", "workerArticle/read/{id}", c -> count(s, c, "readCount"));

        // Page of model/BlogReplyModel of post id: orderDirection 0 newest first, 1 oldest first.
        s.route("POST", "workerArticleReply/find", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject reply : s.table("blogReplies")) {
                if (StubServer.str(reply, "workerArticleId").equals(c.param("id"))) rows.add(reply);
            }
            Comparator<JsonObject> byTime = Comparator.comparingLong(row -> StubServer.num(row, "createTime"));
            rows.sort(c.intParam("orderDirection", 0) == 1 ? byTime : byTime.reversed());
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject reply : rows) {
                JsonObject user = s.find("users", "id", StubServer.str(reply, "userId"));
                JsonObject item = reply.deepCopy();
                item.addProperty("realname", StubServer.str(user, "realname"));
                item.addProperty("picture", StubServer.str(user, "picture"));
                items.add(item);
            }
            return StubServer.ok(c.page(items));
        });

        // workerArticleId, content.
        s.route("POST", "workerArticleReply", c -> {
            JsonObject blog = s.find("blogs", "id", c.param("workerArticleId"));
            if (blog == null) return StubServer.fail("该工友圈已删除");
            String content = c.param("content");
            if (content == null || content.trim().isEmpty()) return StubServer.fail("请输入评论内容");
            JsonObject reply = new JsonObject();
            reply.addProperty("id", "bl" + StubServer.newId());
            reply.addProperty("workerArticleId", StubServer.str(blog, "id"));
            reply.addProperty("userId", StubServer.str(c.user(), "id"));
            reply.addProperty("content", content);
            reply.addProperty("createTime", System.currentTimeMillis());
            reply.addProperty("status", 1);
            s.table("blogReplies").add(reply);
            return StubServer.ok(null);
        });

        // Only the replier deletes a reply; it stays listed with status 0.
        s.route("DELETE", "workerArticleReply/{id}", c -> {
            JsonObject reply = s.find("blogReplies", "id", c.param("id"));
            if (reply == null || StubServer.num(reply, "status") != 1) return StubServer.fail("该评论已删除");
            if (!StubServer.str(reply, "userId").equals(StubServer.str(c.user(), "id"))) return StubServer.fail("只能删除自己的评论");
            reply.addProperty("status", 0);
            return StubServer.ok(null);
        });
    }

    private static List<JsonObject> types(StubServer s, boolean postable) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject type : s.table("blogTypes")) {
            if (!postable || StubServer.num(type, "isPublic") == 1) rows.add(type);
        }
        rows.sort(Comparator.comparingLong(row -> StubServer.num(row, "sort")));
        return rows;
    }

    /** A post as model/BlogModel: its topic's name, the poster's name and picture, the first picture of its text as cover, live replies. */
    private static JsonObject item(StubServer s, JsonObject blog) {
        JsonObject user = s.find("users", "id", StubServer.str(blog, "userId"));
        JsonObject type = s.find("blogTypes", "id", StubServer.str(blog, "topicTypeId"));
        Matcher img = IMG.matcher(StubServer.str(blog, "content"));
        int replies = 0;
        for (JsonObject reply : s.table("blogReplies")) {
            if (StubServer.str(blog, "id").equals(StubServer.str(reply, "workerArticleId")) && StubServer.num(reply, "status") == 1) replies++;
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", StubServer.str(blog, "id"));
        item.addProperty("title", StubServer.str(blog, "title"));
        item.addProperty("topicName", StubServer.str(type, "name"));
        item.addProperty("publisher", StubServer.str(user, "realname"));
        item.addProperty("pic", StubServer.str(user, "picture"));
        item.addProperty("coverUrl", img.find() ? img.group(1) : "");
        item.addProperty("praiseCount", StubServer.num(blog, "praiseCount"));
        item.addProperty("shareCount", StubServer.num(blog, "shareCount"));
        item.addProperty("replyCount", replies);
        return item;
    }

    private static JsonObject count(StubServer s, Call c, String field) {
        JsonObject blog = s.find("blogs", "id", c.param("id"));
        if (blog == null) return StubServer.fail("该工友圈已删除");
        blog.addProperty(field, StubServer.num(blog, field) + 1);
        return StubServer.ok(null);
    }

    /** The text of an HTML fragment, without its tags. */
    private static String text(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "");
    }
}
