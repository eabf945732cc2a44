/* Part of the API server stand-in: the activity feed and posts. Posts are kept with their
 * author's membership id and answered in the shape the app's Post model reads. */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class FeedApi {
    private FeedApi() {
    }

    static void register(ApiServer server) {
        server.seed("feed.json");
        server.route("GET", "activity/feed/", call -> feed(server, call));
    }

    private static ApiServer.Reply feed(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        int limit = call.param("limit") == null ? 20 : Integer.parseInt(call.param("limit"));
        long before = call.param("before") == null ? Long.MAX_VALUE : Long.parseLong(call.param("before"));
        boolean following = "following".equals(call.param("filter"));

        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement item : server.list("posts")) {
            JsonObject post = item.getAsJsonObject();
            if (post.get("group").isJsonNull() && seconds(post) < before
                    && (!following || follows(server, viewer.get("id").getAsInt(), post.get("author").getAsInt()))) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparingLong(FeedApi::seconds).reversed());

        JsonArray feed = new JsonArray();
        for (JsonObject post : posts.subList(0, Math.min(limit, posts.size()))) {
            feed.add(post(server, post, viewer));
        }
        JsonObject body = new JsonObject();
        body.add("feed", feed);
        if (feed.size() > 0) {
            JsonObject cursor = new JsonObject();
            cursor.addProperty("before", seconds(posts.get(feed.size() - 1)));
            body.add("cursor", cursor);
        }
        return new ApiServer.Reply(200, body);
    }

    /** The post's time in seconds since the epoch, as the app's timestamps and cursors count. */
    static long seconds(JsonObject post) {
        return Instant.parse(post.get("created").getAsString()).getEpochSecond();
    }

    static boolean follows(ApiServer server, int follower, int followed) {
        for (JsonElement pair : server.list("follows")) {
            if (pair.getAsJsonArray().get(0).getAsInt() == follower && pair.getAsJsonArray().get(1).getAsInt() == followed) {
                return true;
            }
        }
        return false;
    }

    /** A stored post as the app reads it, seen by the given member. */
    static JsonObject post(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject post = new JsonObject();
        post.addProperty("id", stored.get("id").getAsInt());
        post.addProperty("content_type", "post");
        post.addProperty("timestamp", seconds(stored));
        post.add("datetime", datetime(stored.get("created").getAsString()));
        JsonObject text = new JsonObject();
        text.addProperty("plain", stored.get("text").getAsString());
        text.addProperty("rich", stored.get("text").getAsString());
        text.addProperty("pretty", stored.get("text").getAsString());
        post.add("text", text);
        post.add("author", server.find("memberships", stored.get("author").getAsInt()));

        JsonObject likes = new JsonObject();
        JsonArray likers = new JsonArray();
        boolean liked = false;
        for (JsonElement id : stored.getAsJsonArray("likes")) {
            likers.add(server.find("memberships", id.getAsInt()));
            liked |= id.getAsInt() == viewer.get("id").getAsInt();
        }
        likes.addProperty("count", likers.size());
        likes.add("memberships", likers);
        likes.addProperty("membership_likes", liked);
        post.add("likes", likes);

        JsonObject comments = new JsonObject();
        comments.addProperty("count", stored.getAsJsonArray("comments").size());
        comments.add("data", new JsonArray());
        post.add("comments", comments);
        JsonObject shares = new JsonObject();
        shares.addProperty("count", 0);
        post.add("shares", shares);
        post.add("media", new JsonArray());
        return post;
    }

    /** A Datetime whose created time is the given ISO instant. */
    static JsonObject datetime(String utc) {
        JsonObject created = new JsonObject();
        created.addProperty("utc", utc);
        created.addProperty("utc_formatted", utc.replace("T", " ").replace("Z", "+0000"));
        JsonObject datetime = new JsonObject();
        datetime.add("created", created);
        return datetime;
    }
}
