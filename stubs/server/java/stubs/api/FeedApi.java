/* Part of the API server stand-in: the activity feed and posts, their comments, likes, shares and
 * edit history, scheduled posts, featured content, tags, tagged roles, places and the member search
 * that mentions use. Posts and comments are kept with their author's membership id (null for the
 * community's own posts), a group's posts with its id too (the groups and their permission rules are
 * GroupsApi's; a group's post is created, and answers its likes, comments, edits and shares, on
 * the group's paths too), and answered in the shapes the app's models read; times are ISO instants, answered as
 * seconds since the epoch. */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeedApi {
    private static final Pattern MENTION = Pattern.compile("@\\[(\\d+):([\\w\\s.']+)\\]");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private FeedApi() {
    }

    static void register(ApiServer server) {
        server.seed("feed.json");
        server.route("GET", "activity/feed/", call -> feed(server, call));
        server.route("GET", "community/posts/", call -> communityPosts(server, call));
        server.route("GET", "account/memberships/(\\d+)/posts/", call -> memberPosts(server, call));

        server.route("POST", "(?:activity|groups/(\\d+))/posts/create/", call -> createPost(server, call));
        server.route("GET", "activity/posts/(\\d+)/", call -> postDetail(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/edit/", call -> editPost(server, call));
        server.route("GET", "(?:activity|groups/\\d+)/posts/(\\d+)/history/", call -> postHistory(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/delete/", call -> deletePost(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/mentions/delete/", call -> removePostMention(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/likes/(create|delete)/", call -> likePost(server, call));
        server.route("GET", "(?:activity|groups/\\d+)/posts/(\\d+)/likes/", call -> postLikes(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/shares/create/", call -> sharePost(server, call));

        server.route("GET", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/", call -> comments(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/create/", call -> createComment(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/(\\d+)/edit/", call -> editComment(server, call));
        server.route("GET", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/(\\d+)/history/", call -> commentHistory(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/(\\d+)/delete/", call -> deleteComment(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/(\\d+)/mentions/delete/", call -> removeCommentMention(server, call));
        server.route("POST", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/(\\d+)/likes/(create|delete)/", call -> likeComment(server, call));
        server.route("GET", "(?:activity|groups/\\d+)/posts/(\\d+)/comments/(\\d+)/likes/", call -> commentLikes(server, call));

        server.route("GET", "activity/posts/scheduled/", call -> scheduledPosts(server, call));
        server.route("POST", "activity/posts/scheduled/(\\d+)/update/", call -> editScheduledPost(server, call));
        server.route("POST", "activity/posts/scheduled/(\\d+)/cancel/", call -> cancelScheduledPost(server, call));

        server.route("POST", "activity/featured-content/(\\d+)/(hide|demote)/", call -> hideFeatured(server, call));
        server.route("POST", "flags/(posts|comments)/(\\d+)/create/", call -> flag(server, call));
        server.route("POST", "statistics/track/([a-z_-]+)/(\\d+)/", call -> trackStat(server, call));

        server.route("GET", "hashtags/", call -> tags(server, call, null));
        server.route("GET", "account/memberships/(\\d+)/hashtags/", call -> tags(server, call, Integer.parseInt(call.group(1))));
        server.route("GET", "hashtags/search/", call -> tagDetail(server, call));
        server.route("GET", "search/tags/", call -> searchTags(server, call));
        server.route("POST", "flags/hashtags/([^/]+)/create/", call -> flagTag(server, call));

        server.route("GET", "community/roles/", call -> roles(server, call));
        server.route("GET", "locations/search/", call -> places(server, call));
        server.route("GET", "community/search/", call -> searchMembers(server, call));
    }

    // region The caller

    /** The caller's permissions, by the permission set of its account; null for no account. */
    static JsonObject permissions(ApiServer server, ApiServer.Call call) {
        JsonObject account = server.account(call);
        return account == null ? null
                : server.state().getAsJsonObject("permissions").getAsJsonObject(account.get("permissions").getAsString());
    }

    static boolean can(ApiServer server, ApiServer.Call call, String permission) {
        JsonObject permissions = permissions(server, call);
        return permissions != null && permissions.has(permission) && permissions.get(permission).isJsonPrimitive()
                && permissions.get(permission).getAsBoolean();
    }

    /** Whether the caller may act as the community: its membership can, and its permissions let it post as the community. */
    static boolean canActAsCommunity(ApiServer server, ApiServer.Call call) {
        JsonObject member = server.member(call);
        return member != null && member.get("can_act_as_community").getAsBoolean() && can(server, call, "write_admin_posts");
    }

    /** The viewer of a read: the caller's membership, or null for a guest of a public community. */
    private static ApiServer.Reply denyReader(ApiServer server, ApiServer.Call call) {
        if (server.member(call) == null && !server.state().getAsJsonObject("community").get("is_public").getAsBoolean()) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        return null;
    }

    private static int viewerId(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        return viewer == null ? -1 : viewer.get("id").getAsInt();
    }

    // endregion

    // region Reading the feed and post lists

    private static ApiServer.Reply feed(ApiServer server, ApiServer.Call call) {
        ApiServer.Reply denied = denyReader(server, call);
        if (denied != null) {
            return denied;
        }
        int viewer = viewerId(server, call);
        int limit = intParam(call, "limit", 20);
        long before = call.param("before") == null ? Long.MAX_VALUE : Long.parseLong(call.param("before"));
        String filter = call.param("filter");

        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : objects(server.list("posts"))) {
            if (!post.get("group").isJsonNull() || post.get("pinned").getAsBoolean() || seconds(post) >= before) {
                continue;
            }
            if ("following".equals(filter) && (post.get("author").isJsonNull() || !follows(server, viewer, post.get("author").getAsInt()))) {
                continue;
            }
            if ("featured_feed".equals(filter) && featuredOf(server, post.get("id").getAsInt(), viewer) == null) {
                continue;
            }
            posts.add(post);
        }
        posts.sort(Comparator.comparingLong(FeedApi::seconds).reversed());

        // Runs of three or more posts in a row by one member come as one condensed item.
        List<List<JsonObject>> items = new ArrayList<>();
        for (JsonObject post : posts) {
            List<JsonObject> last = items.isEmpty() ? null : items.get(items.size() - 1);
            if (last != null && !post.get("author").isJsonNull() && !last.get(0).get("author").isJsonNull()
                    && last.get(0).get("author").getAsInt() == post.get("author").getAsInt()) {
                last.add(post);
            } else {
                List<JsonObject> run = new ArrayList<>();
                run.add(post);
                items.add(run);
            }
        }
        List<List<JsonObject>> split = new ArrayList<>();
        for (List<JsonObject> run : items) {
            if (run.size() >= 3) {
                split.add(run);
            } else {
                for (JsonObject post : run) {
                    List<JsonObject> single = new ArrayList<>();
                    single.add(post);
                    split.add(single);
                }
            }
        }

        JsonArray feed = new JsonArray();
        List<List<JsonObject>> page = split.subList(0, Math.min(limit, split.size()));
        for (List<JsonObject> item : page) {
            if (item.size() == 1) {
                feed.add(post(server, item.get(0), viewer));
            } else {
                JsonObject condensed = new JsonObject();
                condensed.addProperty("content_type", "condensed");
                condensed.addProperty("timestamp", seconds(item.get(0)));
                condensed.add("author", server.find("memberships", item.get(0).get("author").getAsInt()));
                JsonArray data = new JsonArray();
                for (JsonObject post : item) {
                    data.add(post(server, post, viewer));
                }
                condensed.add("data", data);
                feed.add(condensed);
            }
        }

        JsonObject body = new JsonObject();
        body.add("feed", feed);
        if (!page.isEmpty()) {
            List<JsonObject> last = page.get(page.size() - 1);
            JsonObject cursor = new JsonObject();
            cursor.addProperty("before", seconds(last.get(last.size() - 1)));
            body.add("cursor", cursor);
        }

        // The header cards come with the first page of the whole feed only.
        if (call.param("before") == null && filter == null) {
            for (JsonObject post : objects(server.list("posts"))) {
                if (post.get("pinned").getAsBoolean() && post.get("group").isJsonNull()) {
                    body.add("pinned_post", post(server, post, viewer));
                }
            }
            JsonArray featured = new JsonArray();
            for (JsonObject item : objects(server.list("featured"))) {
                if (!contains(item.getAsJsonArray("hidden"), viewer) && find(server, item.get("post").getAsInt()) != null) {
                    featured.add(post(server, find(server, item.get("post").getAsInt()), viewer));
                }
            }
            if (featured.size() > 0) {
                body.add("featured_content", featured);
            }
            if ("on".equals(call.param("what_you_missed")) && viewer != -1) {
                body.add("what_you_missed", whatYouMissed(server, viewer, intParam(call, "max_missed_count", 5)));
            }
        }
        return new ApiServer.Reply(200, body);
    }

    /** The most liked posts of others since the member's last visit. */
    private static JsonArray whatYouMissed(ApiServer server, int viewer, int max) {
        JsonElement visit = server.state().getAsJsonObject("last_visits").get(String.valueOf(viewer));
        long since = visit == null ? Long.MAX_VALUE : Instant.parse(visit.getAsString()).getEpochSecond();
        List<JsonObject> missed = new ArrayList<>();
        for (JsonObject post : objects(server.list("posts"))) {
            if (post.get("group").isJsonNull() && !post.get("author").isJsonNull() && post.get("author").getAsInt() != viewer
                    && seconds(post) > since) {
                missed.add(post);
            }
        }
        missed.sort(Comparator.comparingInt((JsonObject post) -> post.getAsJsonArray("likes").size()).reversed());
        JsonArray answer = new JsonArray();
        for (JsonObject post : missed.subList(0, Math.min(max, missed.size()))) {
            answer.add(post(server, post, viewer));
        }
        return answer;
    }

    private static ApiServer.Reply communityPosts(ApiServer server, ApiServer.Call call) {
        if (!can(server, call, "read_community_posts")) {
            return ApiServer.error(403, "permission_denied", "You can't read the community's posts.");
        }
        return postList(server, call, post -> post.get("author").isJsonNull() && post.get("group").isJsonNull());
    }

    private static ApiServer.Reply memberPosts(ApiServer server, ApiServer.Call call) {
        ApiServer.Reply denied = denyReader(server, call);
        if (denied != null) {
            return denied;
        }
        int member = Integer.parseInt(call.group(1));
        if (server.find("memberships", member) == null) {
            return ApiServer.error(404, "not_found", "No such member.");
        }
        return postList(server, call, post -> !post.get("author").isJsonNull() && post.get("author").getAsInt() == member
                && post.get("group").isJsonNull());
    }

    /** Posts newest first, a page of them by "before" (seconds) or else by "page", as a bare array. */
    private static ApiServer.Reply postList(ApiServer server, ApiServer.Call call, java.util.function.Predicate<JsonObject> which) {
        int viewer = viewerId(server, call);
        int limit = intParam(call, "limit", 20);
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : objects(server.list("posts"))) {
            if (which.test(post) && (call.param("before") == null || seconds(post) < Long.parseLong(call.param("before")))) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
        int from = call.param("before") == null ? (intParam(call, "page", 1) - 1) * limit : 0;
        JsonArray answer = new JsonArray();
        for (JsonObject post : posts.subList(Math.min(from, posts.size()), Math.min(from + limit, posts.size()))) {
            answer.add(post(server, post, viewer));
        }
        return new ApiServer.Reply(200, answer);
    }

    // endregion

    // region Posts

    private static ApiServer.Reply postDetail(ApiServer server, ApiServer.Call call) {
        ApiServer.Reply denied = denyReader(server, call);
        if (denied != null) {
            return denied;
        }
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        int viewer = viewerId(server, call);
        List<JsonObject> comments = commentsOf(server, stored.get("id").getAsInt());
        int limit = intParam(call, "comment_limit", 15);
        int from = Math.max(0, comments.size() - limit);
        int to = comments.size();
        if (call.param("comment_id") != null) {
            // A window of comment_limit comments on each side of the comment asked for.
            int at = -1;
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).get("id").getAsInt() == Integer.parseInt(call.param("comment_id"))) {
                    at = i;
                }
            }
            if (at != -1) {
                from = Math.max(0, at - limit);
                to = Math.min(comments.size(), at + limit + 1);
            }
        }
        JsonObject post = post(server, stored, viewer);
        post.getAsJsonObject("comments").add("data", commentArray(server, comments.subList(from, to), viewer));
        post.getAsJsonObject("comments").add("paginator", paginator(from > 0, to < comments.size()));
        return new ApiServer.Reply(200, post);
    }

    private static ApiServer.Reply createPost(ApiServer server, ApiServer.Call call) {
        JsonObject member = server.member(call);
        if (member == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        // The app sends a title only when it is used as the community: the post is the community's.
        boolean asCommunity = call.param("title") != null;
        // A group's post is written on the group's path, by those whom the group lets post.
        JsonObject group = call.group(1) == null ? null : server.find("groups", Integer.parseInt(call.group(1)));
        if (call.group(1) != null && (group == null || !GroupsApi.groupPermissions(group, member.get("id").getAsInt()).contains("write_post"))) {
            return ApiServer.error(403, "permission_denied", "You can't post in this group.");
        }
        if (group == null && (asCommunity ? !canActAsCommunity(server, call) : !can(server, call, "write_status"))) {
            return ApiServer.error(403, "permission_denied", "You can't post here.");
        }
        String text = call.param("text") == null ? "" : call.param("text").trim();
        List<Integer> contents = ints(call.param("album_content_ids"));
        String file = call.param("file_key");
        if (text.isEmpty() && contents.isEmpty() && file == null) {
            return ApiServer.error(400, "text_required", "Write something or attach a photo or file.");
        }
        if (asCommunity && (call.param("title") == null || call.param("title").trim().isEmpty())) {
            return ApiServer.error(400, "title_required", "A community post needs a title.");
        }
        List<Integer> roles = ints(call.param("tagged_community_roles"));
        if (roles.size() > 25) {
            return ApiServer.error(400, "too_many_roles", "Tag at most 25 roles.");
        }
        for (int role : roles) {
            if (findIn(server.list("roles"), role) == null) {
                return ApiServer.error(400, "invalid_role", "No such role: " + role);
            }
        }
        String place = call.param("google_maps_place_id");
        if (place != null && place(server, place) == null) {
            return ApiServer.error(400, "invalid_place", "No such place.");
        }
        if (file != null && (driveFile(server, file) == null || driveFile(server, file).get("owner").getAsInt() != member.get("id").getAsInt())) {
            return ApiServer.error(400, "invalid_file", "No such file.");
        }
        for (int content : contents) {
            JsonObject uploaded = findIn(server.state().getAsJsonArray("album_contents"), content);
            if (uploaded == null || uploaded.get("owner").getAsInt() != member.get("id").getAsInt()) {
                return ApiServer.error(400, "invalid_album_content", "No such upload: " + content);
            }
        }

        JsonObject stored = new JsonObject();
        stored.add("author", asCommunity ? JsonNull.INSTANCE : member.get("id"));
        stored.add("group", group == null ? JsonNull.INSTANCE : group.get("id"));
        stored.addProperty("title", asCommunity ? call.param("title").trim() : null);
        stored.addProperty("text", text);
        stored.add("likes", new JsonArray());
        stored.addProperty("pinned", asCommunity && "on".equals(call.param("is_pinned")));
        stored.add("album_contents", toArray(contents));
        stored.addProperty("file", file);
        stored.addProperty("place", place);
        stored.add("roles", toArray(roles));
        stored.add("shared", JsonNull.INSTANCE);
        stored.add("edits", new JsonArray());

        if ("on".equals(call.param("is_scheduled_post"))) {
            String zone = call.param("dalrador_timezone");
            String when = call.param("dalrador_datetime");
            if (zone == null || when == null || !TimeZone.getTimeZone(zone).getID().equals(zone) || !when.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
                return ApiServer.error(400, "invalid_schedule", "Choose a time and a time zone.");
            }
            if (!contents.isEmpty()) {
                return ApiServer.error(400, "media_not_allowed", "Photos and videos can't be attached to a scheduled post.");
            }
            stored.addProperty("id", nextId(server, "scheduled_posts"));
            stored.addProperty("owner", member.get("id").getAsInt());
            stored.addProperty("created", now());
            stored.addProperty("timezone", zone);
            stored.addProperty("datetime", when);
            server.list("scheduled_posts").add(stored);
            JsonObject body = new JsonObject();
            body.add("data", scheduled(server, stored, member.get("id").getAsInt()));
            return new ApiServer.Reply(200, body);
        }
        if (!"on".equals(call.param("dalrador_immediately"))) {
            return ApiServer.error(400, "invalid_schedule", "Post now or schedule the post.");
        }
        if (stored.get("pinned").getAsBoolean()) {
            for (JsonObject other : objects(server.list("posts"))) {
                other.addProperty("pinned", false);
            }
        }
        stored.addProperty("id", nextId(server, "posts"));
        stored.addProperty("created", now());
        server.list("posts").add(stored);
        JsonObject body = new JsonObject();
        body.add("data", post(server, stored, member.get("id").getAsInt()));
        return new ApiServer.Reply(200, body);
    }

    /** The author edits a post (the community's posts: the community); the old version goes to its history. */
    private static ApiServer.Reply editPost(ApiServer server, ApiServer.Call call) {
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        if (!isAuthor(server, call, stored)) {
            return ApiServer.error(403, "permission_denied", "Only the author can edit this post.");
        }
        String text = call.param("status") == null ? "" : call.param("status").trim();
        if (text.isEmpty() && stored.getAsJsonArray("album_contents").size() == 0 && stored.get("file").isJsonNull()
                && stored.get("shared").isJsonNull()) {
            return ApiServer.error(400, "text_required", "Write something.");
        }
        JsonObject old = new JsonObject();
        old.add("text", stored.get("text"));
        old.add("title", stored.get("title"));
        old.add("created", stored.has("edited") ? stored.get("edited") : stored.get("created"));
        stored.getAsJsonArray("edits").add(old);
        stored.addProperty("text", text);
        stored.addProperty("edited", now());
        if (stored.get("author").isJsonNull()) {
            if (call.param("title") != null && !call.param("title").trim().isEmpty()) {
                stored.addProperty("title", call.param("title").trim());
            }
            stored.addProperty("pinned", "on".equals(call.param("is_pinned")));
        }
        return new ApiServer.Reply(200, post(server, stored, viewerId(server, call)));
    }

    private static ApiServer.Reply postHistory(ApiServer server, ApiServer.Call call) {
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        int viewer = viewerId(server, call);
        JsonArray versions = new JsonArray();
        JsonArray edits = stored.getAsJsonArray("edits");
        for (int i = edits.size() - 1; i >= 0; i--) {
            JsonObject version = post(server, stored, viewer);
            JsonObject edit = edits.get(i).getAsJsonObject();
            version.add("text", text(edit.get("text").getAsString()));
            version.add("title", edit.get("title"));
            version.addProperty("timestamp", Instant.parse(edit.get("created").getAsString()).getEpochSecond());
            version.add("datetime", datetime(edit.get("created").getAsString()));
            version.addProperty("is_historic", true);
            version.addProperty("is_edited", false);
            versions.add(version);
        }
        return page(call, versions);
    }

    private static ApiServer.Reply deletePost(ApiServer server, ApiServer.Call call) {
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        boolean admin = can(server, call, "write_status") && can(server, call, "write_admin_flags") && !stored.get("author").isJsonNull();
        if (!isAuthor(server, call, stored) && !admin) {
            return ApiServer.error(403, "permission_denied", "You can't delete this post.");
        }
        server.list("posts").remove(stored);
        JsonArray comments = server.list("comments");
        for (JsonObject comment : objects(comments)) {
            if (comment.get("post").getAsInt() == stored.get("id").getAsInt()) {
                comments.remove(comment);
            }
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** The caller's mentions in the post become plain names; answers the post. */
    private static ApiServer.Reply removePostMention(ApiServer server, ApiServer.Call call) {
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        int viewer = viewerId(server, call);
        String text = withoutMention(stored.get("text").getAsString(), viewer);
        if (text == null) {
            return ApiServer.error(400, "not_mentioned", "You aren't mentioned in this post.");
        }
        stored.addProperty("text", text);
        return new ApiServer.Reply(200, post(server, stored, viewer));
    }

    private static ApiServer.Reply likePost(ApiServer server, ApiServer.Call call) {
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        if (!can(server, call, "write_like")) {
            return ApiServer.error(403, "permission_denied", "You can't like posts.");
        }
        ApiServer.Reply wrong = like(stored.getAsJsonArray("likes"), viewerId(server, call), "create".equals(call.group(2)));
        return wrong != null ? wrong : new ApiServer.Reply(200, post(server, stored, viewerId(server, call)));
    }

    private static ApiServer.Reply postLikes(ApiServer server, ApiServer.Call call) {
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        return likers(server, call, stored.getAsJsonArray("likes"));
    }

    /** Shares a post to the community or to a group the caller may share to: a new post with the shared one as its media. */
    private static ApiServer.Reply sharePost(ApiServer server, ApiServer.Call call) {
        JsonObject member = server.member(call);
        JsonObject original = find(server, Integer.parseInt(call.group(1)));
        if (member == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (original == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        if (!can(server, call, "write_post_share")) {
            return ApiServer.error(403, "permission_denied", "You can't share posts.");
        }
        JsonElement group = JsonNull.INSTANCE;
        if ("group".equals(call.param("type"))) {
            JsonObject target = call.param("group_id") == null ? null : server.find("groups", Integer.parseInt(call.param("group_id")));
            if (target == null || !GroupsApi.groupPermissions(target, member.get("id").getAsInt()).contains("write_post_share")) {
                return ApiServer.error(403, "permission_denied", "You can't share to this group.");
            }
            group = target.get("id");
        } else if (!"community".equals(call.param("type"))) {
            return ApiServer.error(400, "invalid_type", "Share to the community or to a group.");
        }
        JsonObject stored = stored(nextId(server, "posts"), member.get("id"), group,
                call.param("text") == null ? "" : call.param("text"), now());
        stored.add("shared", original.get("shared").isJsonNull() ? original.get("id") : original.get("shared"));
        server.list("posts").add(stored);
        JsonObject body = new JsonObject();
        body.add("data", post(server, stored, member.get("id").getAsInt()));
        return new ApiServer.Reply(200, body);
    }

    private static boolean isAuthor(ApiServer server, ApiServer.Call call, JsonObject stored) {
        if (stored.get("author").isJsonNull()) {
            return canActAsCommunity(server, call);
        }
        return stored.get("author").getAsInt() == viewerId(server, call) && can(server, call, "write_status");
    }

    // endregion

    // region Comments

    private static ApiServer.Reply comments(ApiServer server, ApiServer.Call call) {
        JsonObject stored = find(server, Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        List<JsonObject> comments = commentsOf(server, stored.get("id").getAsInt());
        int limit = intParam(call, "limit", 15);
        int from = 0;
        int to = comments.size();
        if (call.param("before_id") != null) {
            to = indexOf(comments, Integer.parseInt(call.param("before_id")));
            from = Math.max(0, to - limit);
        } else if (call.param("after_id") != null) {
            from = indexOf(comments, Integer.parseInt(call.param("after_id"))) + 1;
            to = Math.min(comments.size(), from + limit);
        } else {
            to = Math.min(comments.size(), limit);
        }
        if (from < 0 || to < 0) {
            return ApiServer.error(404, "not_found", "No such comment.");
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", comments.size());
        body.add("data", commentArray(server, comments.subList(from, to), viewerId(server, call)));
        body.add("paginator", paginator(from > 0, to < comments.size()));
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply createComment(ApiServer server, ApiServer.Call call) {
        JsonObject member = server.member(call);
        JsonObject post = find(server, Integer.parseInt(call.group(1)));
        if (member == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (post == null) {
            return ApiServer.error(404, "not_found", "This post was deleted.");
        }
        if (!can(server, call, "write_comment")) {
            return ApiServer.error(403, "permission_denied", "You can't comment.");
        }
        String text = call.param("text") == null ? "" : call.param("text").trim();
        if (text.isEmpty()) {
            return ApiServer.error(400, "text_required", "Write a comment.");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId(server, "comments"));
        comment.add("post", post.get("id"));
        comment.add("author", member.get("id"));
        comment.addProperty("created", now());
        comment.addProperty("text", text);
        comment.add("likes", new JsonArray());
        comment.add("edits", new JsonArray());
        server.list("comments").add(comment);
        JsonObject body = new JsonObject();
        body.add("data", comment(server, comment, member.get("id").getAsInt()));
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply editComment(ApiServer server, ApiServer.Call call) {
        JsonObject comment = comment(server, call);
        if (comment == null) {
            return ApiServer.error(404, "not_found", "This comment was deleted.");
        }
        if (comment.get("author").getAsInt() != viewerId(server, call) || !can(server, call, "write_comment")) {
            return ApiServer.error(403, "permission_denied", "Only the author can edit this comment.");
        }
        String text = call.param("text") == null ? "" : call.param("text").trim();
        if (text.isEmpty()) {
            return ApiServer.error(400, "text_required", "Write a comment.");
        }
        JsonObject old = new JsonObject();
        old.add("text", comment.get("text"));
        old.add("created", comment.has("edited") ? comment.get("edited") : comment.get("created"));
        comment.getAsJsonArray("edits").add(old);
        comment.addProperty("text", text);
        comment.addProperty("edited", now());
        return new ApiServer.Reply(200, comment(server, comment, viewerId(server, call)));
    }

    private static ApiServer.Reply commentHistory(ApiServer server, ApiServer.Call call) {
        JsonObject comment = comment(server, call);
        if (comment == null) {
            return ApiServer.error(404, "not_found", "This comment was deleted.");
        }
        JsonArray versions = new JsonArray();
        JsonArray edits = comment.getAsJsonArray("edits");
        for (int i = edits.size() - 1; i >= 0; i--) {
            JsonObject version = comment(server, comment, viewerId(server, call));
            JsonObject edit = edits.get(i).getAsJsonObject();
            JsonObject text = new JsonObject();
            text.add("plain", edit.get("text"));
            text.add("rich", edit.get("text"));
            version.add("text", text);
            version.addProperty("timestamp", Instant.parse(edit.get("created").getAsString()).getEpochSecond());
            version.add("datetime", datetime(edit.get("created").getAsString()));
            version.addProperty("is_historical", true);
            version.addProperty("is_edited", false);
            versions.add(version);
        }
        return page(call, versions);
    }

    private static ApiServer.Reply deleteComment(ApiServer server, ApiServer.Call call) {
        JsonObject comment = comment(server, call);
        if (comment == null) {
            return ApiServer.error(404, "not_found", "This comment was deleted.");
        }
        if (!canDeleteComment(server, call, comment)) {
            return ApiServer.error(403, "permission_denied", "You can't delete this comment.");
        }
        server.list("comments").remove(comment);
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** Commenters may delete their own comments, moderators any. */
    private static boolean canDeleteComment(ApiServer server, ApiServer.Call call, JsonObject comment) {
        return can(server, call, "write_comment")
                && (comment.get("author").getAsInt() == viewerId(server, call) || can(server, call, "write_admin_flags"));
    }

    private static ApiServer.Reply removeCommentMention(ApiServer server, ApiServer.Call call) {
        JsonObject comment = comment(server, call);
        if (comment == null) {
            return ApiServer.error(404, "not_found", "This comment was deleted.");
        }
        int viewer = viewerId(server, call);
        String text = withoutMention(comment.get("text").getAsString(), viewer);
        if (text == null) {
            return ApiServer.error(400, "not_mentioned", "You aren't mentioned in this comment.");
        }
        comment.addProperty("text", text);
        return new ApiServer.Reply(200, comment(server, comment, viewer));
    }

    private static ApiServer.Reply likeComment(ApiServer server, ApiServer.Call call) {
        JsonObject comment = comment(server, call);
        if (comment == null) {
            return ApiServer.error(404, "not_found", "This comment was deleted.");
        }
        if (!can(server, call, "write_like")) {
            return ApiServer.error(403, "permission_denied", "You can't like comments.");
        }
        ApiServer.Reply wrong = like(comment.getAsJsonArray("likes"), viewerId(server, call), "create".equals(call.group(3)));
        return wrong != null ? wrong : new ApiServer.Reply(200, comment(server, comment, viewerId(server, call)));
    }

    private static ApiServer.Reply commentLikes(ApiServer server, ApiServer.Call call) {
        JsonObject comment = comment(server, call);
        return comment == null ? ApiServer.error(404, "not_found", "This comment was deleted.")
                : likers(server, call, comment.getAsJsonArray("likes"));
    }

    /** The comment of the call's path (post id, comment id), or null. */
    private static JsonObject comment(ApiServer server, ApiServer.Call call) {
        JsonObject comment = findIn(server.list("comments"), Integer.parseInt(call.group(2)));
        return comment != null && comment.get("post").getAsInt() == Integer.parseInt(call.group(1)) ? comment : null;
    }

    private static List<JsonObject> commentsOf(ApiServer server, int post) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : objects(server.list("comments"))) {
            if (comment.get("post").getAsInt() == post) {
                comments.add(comment);
            }
        }
        comments.sort(Comparator.comparingLong((JsonObject comment) -> Instant.parse(comment.get("created").getAsString()).getEpochSecond())
                .thenComparingInt(comment -> comment.get("id").getAsInt()));
        return comments;
    }

    // endregion

    // region Scheduled posts

    private static ApiServer.Reply scheduledPosts(ApiServer server, ApiServer.Call call) {
        int viewer = viewerId(server, call);
        if (viewer == -1) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        JsonArray mine = new JsonArray();
        for (JsonObject stored : objects(server.list("scheduled_posts"))) {
            // The posts the caller scheduled, as a member or as the community.
            if (stored.get("group").isJsonNull() && stored.get("owner").getAsInt() == viewer) {
                mine.add(scheduled(server, stored, viewer));
            }
        }
        return page(call, mine);
    }

    private static ApiServer.Reply editScheduledPost(ApiServer server, ApiServer.Call call) {
        JsonObject stored = findIn(server.list("scheduled_posts"), Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This scheduled post was published or canceled.");
        }
        if (stored.get("owner").getAsInt() != viewerId(server, call)) {
            return ApiServer.error(403, "permission_denied", "Only its author can edit this scheduled post.");
        }
        String text = call.param("status") == null ? "" : call.param("status").trim();
        if (text.isEmpty() && stored.get("file").isJsonNull()) {
            return ApiServer.error(400, "text_required", "Write something.");
        }
        stored.addProperty("text", text);
        if (call.param("title") != null) {
            stored.addProperty("title", call.param("title"));
        }
        if ("on".equals(call.param("is_scheduled_post"))) {
            stored.addProperty("timezone", call.param("dalrador_timezone"));
            stored.addProperty("datetime", call.param("dalrador_datetime"));
        }
        stored.addProperty("place", call.param("google_maps_place_id"));
        stored.addProperty("file", call.param("file_key"));
        stored.add("roles", toArray(ints(call.param("tagged_community_roles"))));
        JsonObject body = new JsonObject();
        body.add("data", scheduled(server, stored, viewerId(server, call)));
        if ("on".equals(call.param("dalrador_immediately"))) {
            // Posted now instead: it leaves the schedule for the feed.
            server.list("scheduled_posts").remove(stored);
            JsonObject post = stored.deepCopy();
            post.remove("owner");
            post.remove("timezone");
            post.remove("datetime");
            post.addProperty("id", nextId(server, "posts"));
            post.addProperty("created", now());
            server.list("posts").add(post);
            body.getAsJsonObject("data").addProperty("is_posted", true);
        }
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply cancelScheduledPost(ApiServer server, ApiServer.Call call) {
        JsonObject stored = findIn(server.list("scheduled_posts"), Integer.parseInt(call.group(1)));
        if (stored == null) {
            return ApiServer.error(404, "not_found", "This scheduled post was published or canceled.");
        }
        if (stored.get("owner").getAsInt() != viewerId(server, call)) {
            return ApiServer.error(403, "permission_denied", "Only its author can cancel this scheduled post.");
        }
        server.list("scheduled_posts").remove(stored);
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** A scheduled post as the app reads ScheduledPost: its post and when it goes out, in its own time zone. */
    private static JsonObject scheduled(ApiServer server, JsonObject stored, int viewer) {
        JsonObject scheduled = new JsonObject();
        scheduled.add("id", stored.get("id"));
        scheduled.addProperty("is_posted", false);
        java.time.LocalDateTime local = java.time.LocalDateTime.parse(stored.get("datetime").getAsString().replace(' ', 'T'));
        long when = local.atZone(java.time.ZoneId.of(stored.get("timezone").getAsString())).toEpochSecond();
        scheduled.addProperty("timestamp", when);
        scheduled.add("post", post(server, stored, viewer));
        JsonObject dalrador = new JsonObject();
        JsonObject formatted = new JsonObject();
        formatted.add("formatted", stored.get("datetime"));
        dalrador.add("datetime", formatted);
        dalrador.add("datetime_timezone_aware", formatted);
        dalrador.add("timezone", stored.get("timezone"));
        dalrador.addProperty("completed", false);
        scheduled.add("dalrador", dalrador);
        return scheduled;
    }

    // endregion

    // region Featured content, reports, statistics

    /** Hide takes featured content out of the caller's feed; demote (moderators) takes it out for everyone. */
    private static ApiServer.Reply hideFeatured(ApiServer server, ApiServer.Call call) {
        JsonObject featured = findIn(server.list("featured"), Integer.parseInt(call.group(1)));
        int viewer = viewerId(server, call);
        if (featured == null) {
            return ApiServer.error(404, "not_found", "This content is no longer featured.");
        }
        if (viewer == -1) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if ("demote".equals(call.group(2))) {
            if (!can(server, call, "write_admin_featured_content")) {
                return ApiServer.error(403, "permission_denied", "You can't demote featured content.");
            }
            server.list("featured").remove(featured);
        } else if (!contains(featured.getAsJsonArray("hidden"), viewer)) {
            featured.getAsJsonArray("hidden").add(viewer);
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    private static ApiServer.Reply flag(ApiServer server, ApiServer.Call call) {
        int id = Integer.parseInt(call.group(2));
        boolean post = "posts".equals(call.group(1));
        if (post ? find(server, id) == null : findIn(server.list("comments"), id) == null) {
            // Comments on album items share the path; they are MediaApi's.
            return post ? ApiServer.error(404, "not_found", "This content was deleted.") : null;
        }
        if (!can(server, call, "write_flagged_content")) {
            return ApiServer.error(403, "permission_denied", "You can't report content.");
        }
        return addFlag(server, call.group(1), new JsonPrimitive(id), viewerId(server, call));
    }

    private static ApiServer.Reply flagTag(ApiServer server, ApiServer.Call call) {
        String tag = call.group(1).toLowerCase(Locale.ROOT);
        if (!allTags(server, null).contains(tag)) {
            return ApiServer.error(404, "not_found", "No such tag.");
        }
        if (!can(server, call, "write_flagged_content")) {
            return ApiServer.error(403, "permission_denied", "You can't report content.");
        }
        return addFlag(server, "hashtags", new JsonPrimitive(tag), viewerId(server, call));
    }

    /** One report per member and content. */
    private static ApiServer.Reply addFlag(ApiServer server, String type, JsonElement id, int by) {
        for (JsonObject flag : objects(server.list("flags"))) {
            if (flag.get("type").getAsString().equals(type) && flag.get("id").equals(id) && flag.get("by").getAsInt() == by) {
                return ApiServer.error(400, "already_reported", "You reported this already.");
            }
        }
        JsonObject flag = new JsonObject();
        flag.addProperty("type", type);
        flag.add("id", id);
        flag.addProperty("by", by);
        server.list("flags").add(flag);
        return new ApiServer.Reply(200, new JsonObject());
    }

    private static ApiServer.Reply trackStat(ApiServer server, ApiServer.Call call) {
        JsonObject stat = new JsonObject();
        stat.addProperty("type", call.group(1));
        stat.addProperty("id", Integer.parseInt(call.group(2)));
        stat.addProperty("action", call.param("action"));
        stat.addProperty("by", viewerId(server, call));
        server.list("stats").add(stat);
        return new ApiServer.Reply(200, new JsonObject());
    }

    // endregion

    // region Tags, roles, places, members

    /** The tags of all posts and comments, or of one member's, most used first: {"text": "#tag"}. */
    private static ApiServer.Reply tags(ApiServer server, ApiServer.Call call, Integer member) {
        ApiServer.Reply denied = denyReader(server, call);
        if (denied != null) {
            return denied;
        }
        if (member != null && server.find("memberships", member) == null) {
            return ApiServer.error(404, "not_found", "No such member.");
        }
        JsonArray tags = new JsonArray();
        for (String tag : allTags(server, member)) {
            JsonObject item = new JsonObject();
            item.addProperty("text", "#" + tag);
            tags.add(item);
        }
        return page(call, tags);
    }

    /** The tags that hold "q" (its "#" left out), most used first. */
    private static ApiServer.Reply searchTags(ApiServer server, ApiServer.Call call) {
        ApiServer.Reply denied = denyReader(server, call);
        if (denied != null) {
            return denied;
        }
        JsonArray tags = new JsonArray();
        for (String tag : matchingTags(server, call.param("q"))) {
            JsonObject item = new JsonObject();
            item.addProperty("text", "#" + tag);
            tags.add(item);
        }
        return page(call, tags);
    }

    static List<String> matchingTags(ApiServer server, String query) {
        String wanted = query == null ? "" : query.replace("#", "").trim().toLowerCase(Locale.ROOT);
        List<String> tags = new ArrayList<>();
        for (String tag : allTags(server, null)) {
            if (tag.contains(wanted)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    private static Set<String> allTags(ApiServer server, Integer member) {
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        List<JsonObject> texts = new ArrayList<>(objects(server.list("posts")));
        texts.addAll(objects(server.list("comments")));
        for (JsonObject item : texts) {
            if (member != null && (item.get("author").isJsonNull() || item.get("author").getAsInt() != member)) {
                continue;
            }
            Matcher matcher = HASHTAG.matcher(item.get("text").getAsString());
            while (matcher.find()) {
                counts.merge(matcher.group(1).toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        List<String> tags = new ArrayList<>(counts.keySet());
        tags.sort(Comparator.comparingInt((String tag) -> counts.get(tag)).reversed());
        return new LinkedHashSet<>(tags);
    }

    /** The posts that carry a tag ("q", with or without its "#"), newest first, as TagDetailContent. */
    private static ApiServer.Reply tagDetail(ApiServer server, ApiServer.Call call) {
        ApiServer.Reply denied = denyReader(server, call);
        if (denied != null) {
            return denied;
        }
        String tag = call.param("q") == null ? "" : call.param("q").replace("#", "").toLowerCase(Locale.ROOT);
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : objects(server.list("posts"))) {
            Matcher matcher = HASHTAG.matcher(post.get("text").getAsString());
            while (matcher.find()) {
                if (matcher.group(1).toLowerCase(Locale.ROOT).equals(tag) && post.get("group").isJsonNull()) {
                    posts.add(post);
                    break;
                }
            }
        }
        posts.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject post : posts) {
            data.add(post(server, post, viewerId(server, call)));
        }
        return page(call, data);
    }

    private static ApiServer.Reply roles(ApiServer server, ApiServer.Call call) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        return page(call, server.list("roles"));
    }

    /** Places nearest the given point first ("q" from 2 characters narrows them by name); "page" is the token of the next page. */
    private static ApiServer.Reply places(ApiServer server, ApiServer.Call call) {
        if (call.param("latitude") == null || call.param("longitude") == null) {
            return ApiServer.error(400, "location_required", "The device location is needed.");
        }
        double latitude = Double.parseDouble(call.param("latitude"));
        double longitude = Double.parseDouble(call.param("longitude"));
        String query = call.param("q") == null ? "" : call.param("q").toLowerCase(Locale.ROOT);
        List<JsonObject> places = new ArrayList<>();
        for (JsonObject place : objects(server.list("places"))) {
            if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                places.add(place);
            }
        }
        places.sort(Comparator.comparingDouble(place -> {
            JsonObject at = place.getAsJsonObject("geometry").getAsJsonObject("location");
            return Math.pow(at.get("lat").getAsDouble() - latitude, 2) + Math.pow(at.get("lng").getAsDouble() - longitude, 2);
        }));
        int limit = 10;
        int from = call.param("page") == null ? 0 : Integer.parseInt(call.param("page"));
        JsonArray data = new JsonArray();
        for (JsonObject place : places.subList(Math.min(from, places.size()), Math.min(from + limit, places.size()))) {
            data.add(place);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        JsonObject paginator = new JsonObject();
        paginator.addProperty("token", from + limit < places.size() ? String.valueOf(from + limit) : null);
        body.add("paginator", paginator);
        return new ApiServer.Reply(200, body);
    }

    /** Members whose name holds "q", without "exclude_membership_ids" (and the caller, with "exclude_self"). */
    private static ApiServer.Reply searchMembers(ApiServer server, ApiServer.Call call) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        String query = call.param("q") == null ? "" : call.param("q").toLowerCase(Locale.ROOT);
        List<Integer> excluded = ints(call.param("exclude_membership_ids"));
        if ("true".equals(call.param("exclude_self"))) {
            excluded.add(viewerId(server, call));
        }
        JsonArray found = new JsonArray();
        for (JsonObject member : objects(server.list("memberships"))) {
            if (member.get("display_name").getAsString().toLowerCase(Locale.ROOT).contains(query)
                    && !excluded.contains(member.get("id").getAsInt())
                    && !String.valueOf(call.param("exclude_types")).contains(member.get("type").getAsString())) {
                found.add(member);
            }
        }
        return page(call, found);
    }

    // endregion

    // region Shapes

    /** A plain post as it is stored: no title, media, place or roles; group is JsonNull outside a group. */
    static JsonObject stored(int id, JsonElement author, JsonElement group, String text, String created) {
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        stored.add("author", author);
        stored.add("group", group);
        stored.add("title", JsonNull.INSTANCE);
        stored.addProperty("text", text);
        stored.addProperty("created", created);
        stored.add("likes", new JsonArray());
        stored.addProperty("pinned", false);
        stored.add("album_contents", new JsonArray());
        stored.add("file", JsonNull.INSTANCE);
        stored.add("place", JsonNull.INSTANCE);
        stored.add("roles", new JsonArray());
        stored.add("shared", JsonNull.INSTANCE);
        stored.add("edits", new JsonArray());
        return stored;
    }

    /** A stored post as the app reads Post, seen by the given member (-1 for a guest). */
    static JsonObject post(ApiServer server, JsonObject stored, int viewer) {
        JsonObject post = new JsonObject();
        post.addProperty("id", stored.get("id").getAsInt());
        post.addProperty("content_type", "post");
        post.addProperty("timestamp", seconds(stored));
        post.add("datetime", datetime(stored.get("created").getAsString()));
        post.add("title", stored.get("title"));
        post.add("text", text(stored.get("text").getAsString()));
        boolean community = stored.get("author").isJsonNull();
        post.add("author", community ? JsonNull.INSTANCE : server.find("memberships", stored.get("author").getAsInt()));
        post.addProperty("is_community_post", community);
        post.addProperty("pin", stored.get("pinned").getAsBoolean());
        post.addProperty("is_currently_pinned", stored.get("pinned").getAsBoolean());
        post.addProperty("is_edited", stored.getAsJsonArray("edits").size() > 0);
        if (!stored.get("group").isJsonNull()) {
            JsonObject group = server.find("groups", stored.get("group").getAsInt());
            JsonObject member = new JsonObject();
            member.addProperty("id", viewer);
            post.add("group", group == null ? JsonNull.INSTANCE : GroupsApi.group(server, group, member));
        }

        JsonObject likes = new JsonObject();
        JsonArray likers = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("likes")) {
            likers.add(server.find("memberships", id.getAsInt()));
        }
        likes.addProperty("count", likers.size());
        likes.add("memberships", likers);
        likes.addProperty("membership_likes", contains(stored.getAsJsonArray("likes"), viewer));
        post.add("likes", likes);

        JsonObject comments = new JsonObject();
        comments.addProperty("count", stored.has("owner") ? 0 : commentsOf(server, stored.get("id").getAsInt()).size());
        comments.add("data", new JsonArray());
        post.add("comments", comments);
        JsonObject shares = new JsonObject();
        int count = 0;
        for (JsonObject other : objects(server.list("posts"))) {
            count += other.get("shared").isJsonNull() || other.get("shared").getAsInt() != stored.get("id").getAsInt() ? 0 : 1;
        }
        shares.addProperty("count", stored.has("owner") ? 0 : count);
        post.add("shares", shares);
        post.add("media", media(server, stored, viewer));

        if (!stored.get("place").isJsonNull()) {
            JsonObject place = place(server, stored.get("place").getAsString());
            JsonObject location = new JsonObject();
            location.addProperty("id", place.get("location_id").getAsInt());
            JsonObject google = new JsonObject();
            JsonObject data = new JsonObject();
            data.add("data", place);
            google.add("place", data);
            location.add("google", google);
            post.add("location", location);
        }
        JsonArray roleIds = stored.getAsJsonArray("roles");
        if (roleIds.size() > 0) {
            JsonObject roles = new JsonObject();
            roles.addProperty("count", roleIds.size());
            roles.add("data", findIn(server.list("roles"), roleIds.get(0).getAsInt()));
            roles.add("ids", roleIds);
            post.add("tagged_community_roles", roles);
        }
        if (!stored.has("owner")) {
            JsonObject featured = featuredOf(server, stored.get("id").getAsInt(), viewer);
            if (featured != null) {
                JsonObject reference = new JsonObject();
                reference.add("id", featured.get("id"));
                post.add("featured_content", reference);
            }
        }
        return post;
    }

    /** What a post shows under its text: the shared post, its uploaded photos, or its drive file. */
    private static JsonArray media(ApiServer server, JsonObject stored, int viewer) {
        JsonArray media = new JsonArray();
        if (!stored.get("shared").isJsonNull()) {
            JsonObject shared = find(server, stored.get("shared").getAsInt());
            if (shared != null) {
                media.add(post(server, shared, viewer));
            }
        } else if (stored.getAsJsonArray("album_contents").size() > 0) {
            JsonObject album = new JsonObject();
            album.addProperty("type", "album");
            album.addProperty("media_type", "album");
            album.addProperty("id", 0);
            JsonArray data = new JsonArray();
            for (JsonElement id : stored.getAsJsonArray("album_contents")) {
                JsonObject uploaded = findIn(server.state().getAsJsonArray("album_contents"), id.getAsInt());
                JsonObject content = new JsonObject();
                content.add("id", uploaded.get("id"));
                content.addProperty("type", "photo");
                content.addProperty("is_photo", true);
                content.addProperty("is_video", false);
                content.add("mimetype", uploaded.get("mimetype"));
                JsonObject thumbnails = new JsonObject();
                for (String size : new String[] {"xlarge", "xlarge_sq", "large", "large_sq", "medium", "mobile"}) {
                    thumbnails.add(size, uploaded.get("image"));
                }
                content.add("thumbnails", thumbnails);
                data.add(content);
            }
            JsonObject contents = new JsonObject();
            contents.add("data", data);
            JsonObject paginator = new JsonObject();
            paginator.addProperty("num_pages", 1);
            paginator.addProperty("count", data.size());
            contents.add("paginator", paginator);
            album.add("content", contents);
            album.addProperty("total", data.size());
            media.add(album);
        } else if (!stored.get("file").isJsonNull()) {
            JsonObject file = driveFile(server, stored.get("file").getAsString());
            if (file != null) {
                JsonObject copy = file.deepCopy();
                copy.addProperty("type", "file");
                copy.addProperty("media_type", "file");
                media.add(copy);
            }
        }
        return media;
    }

    /** A stored comment as the app reads ContentComment. */
    static JsonObject comment(ApiServer server, JsonObject stored, int viewer) {
        JsonObject comment = new JsonObject();
        comment.add("id", stored.get("id"));
        comment.addProperty("content_type", "comment");
        comment.addProperty("timestamp", Instant.parse(stored.get("created").getAsString()).getEpochSecond());
        comment.add("datetime", datetime(stored.get("created").getAsString()));
        comment.add("author", server.find("memberships", stored.get("author").getAsInt()));
        JsonObject text = new JsonObject();
        text.add("plain", stored.get("text"));
        text.add("rich", stored.get("text"));
        comment.add("text", text);
        comment.addProperty("is_edited", stored.getAsJsonArray("edits").size() > 0);
        comment.addProperty("can_delete", viewer == stored.get("author").getAsInt());
        JsonObject likes = new JsonObject();
        likes.addProperty("count", stored.getAsJsonArray("likes").size());
        likes.addProperty("membership_likes", contains(stored.getAsJsonArray("likes"), viewer));
        comment.add("likes", likes);
        return comment;
    }

    private static JsonArray commentArray(ApiServer server, List<JsonObject> comments, int viewer) {
        JsonArray array = new JsonArray();
        for (JsonObject comment : comments) {
            array.add(comment(server, comment, viewer));
        }
        return array;
    }

    private static JsonObject text(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("plain", text);
        answer.addProperty("rich", text);
        answer.addProperty("pretty", text);
        return answer;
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

    private static JsonObject paginator(boolean hasPrevious, boolean hasNext) {
        JsonObject paginator = new JsonObject();
        paginator.addProperty("has_previous", hasPrevious);
        paginator.addProperty("has_next", hasNext);
        return paginator;
    }

    /** A page ("limit", "page") of items in the paginated shape: {"data": [...], "paginator": {"num_pages"}}. */
    private static ApiServer.Reply page(ApiServer.Call call, JsonArray items) {
        int limit = intParam(call, "limit", 20);
        int page = intParam(call, "page", 1);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            data.add(items.get(i));
        }
        JsonObject paginator = new JsonObject();
        paginator.addProperty("num_pages", Math.max(1, (items.size() + limit - 1) / limit));
        paginator.addProperty("count", items.size());
        paginator.addProperty("has_previous", page > 1);
        paginator.addProperty("has_next", page * limit < items.size());
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator);
        return new ApiServer.Reply(200, body);
    }

    // endregion

    // region Helpers

    /** Adds or takes away the member's like; a second like or an unlike without a like is refused. */
    private static ApiServer.Reply like(JsonArray likes, int member, boolean create) {
        if (create == contains(likes, member)) {
            return ApiServer.error(400, create ? "already_liked" : "not_liked", create ? "You like this already." : "You don't like this.");
        }
        if (create) {
            likes.add(member);
        } else {
            likes.remove(new JsonPrimitive(member));
        }
        return null;
    }

    private static ApiServer.Reply likers(ApiServer server, ApiServer.Call call, JsonArray likes) {
        ApiServer.Reply denied = denyReader(server, call);
        if (denied != null) {
            return denied;
        }
        JsonArray members = new JsonArray();
        for (JsonElement id : likes) {
            members.add(server.find("memberships", id.getAsInt()));
        }
        return page(call, members);
    }

    /** The text without the member's mentions (each "@[id:Name]" becomes "Name"), or null when it has none. */
    private static String withoutMention(String text, int member) {
        Matcher matcher = MENTION.matcher(text);
        StringBuffer answer = new StringBuffer();
        boolean found = false;
        while (matcher.find()) {
            boolean mine = Integer.parseInt(matcher.group(1)) == member;
            found |= mine;
            matcher.appendReplacement(answer, Matcher.quoteReplacement(mine ? matcher.group(2) : matcher.group()));
        }
        matcher.appendTail(answer);
        return found ? answer.toString() : null;
    }

    /** The featured item of a post that the viewer hasn't hidden, or null. */
    private static JsonObject featuredOf(ApiServer server, int post, int viewer) {
        for (JsonObject item : objects(server.list("featured"))) {
            if (item.get("post").getAsInt() == post && !contains(item.getAsJsonArray("hidden"), viewer)) {
                return item;
            }
        }
        return null;
    }

    static JsonObject find(ApiServer server, int post) {
        return findIn(server.list("posts"), post);
    }

    static JsonObject findIn(JsonArray collection, int id) {
        if (collection == null) {
            return null;
        }
        for (JsonObject item : objects(collection)) {
            if (item.get("id").getAsInt() == id) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject place(ApiServer server, String placeId) {
        for (JsonObject place : objects(server.list("places"))) {
            if (place.get("place_id").getAsString().equals(placeId)) {
                return place;
            }
        }
        return null;
    }

    /** A file of the drive by its key (media.json's "files"), or null. */
    private static JsonObject driveFile(ApiServer server, String key) {
        JsonArray files = server.list("files");
        for (JsonObject file : files == null ? new ArrayList<JsonObject>() : objects(files)) {
            if (key.equals(file.has("key") ? file.get("key").getAsString() : null)) {
                return file;
            }
        }
        return null;
    }

    private static int nextId(ApiServer server, String collection) {
        return server.nextId(collection);
    }

    static int indexOf(List<JsonObject> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get("id").getAsInt() == id) {
                return i;
            }
        }
        return -1;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement item : array) {
            objects.add(item.getAsJsonObject());
        }
        return objects;
    }

    static boolean contains(JsonArray ids, int id) {
        for (JsonElement item : ids) {
            if (item.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(JsonArray values, String value) {
        for (JsonElement item : values) {
            if (item.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The ints of a parameter the app sent once per value (read back joined by commas). */
    private static List<Integer> ints(String value) {
        List<Integer> ints = new ArrayList<>();
        if (value != null && !value.trim().isEmpty()) {
            for (String item : value.split(",")) {
                ints.add(Integer.parseInt(item.trim()));
            }
        }
        return ints;
    }

    private static JsonArray toArray(List<Integer> ints) {
        JsonArray array = new JsonArray();
        ints.forEach(array::add);
        return array;
    }

    static int intParam(ApiServer.Call call, String name, int fallback) {
        return call.param(name) == null ? fallback : Integer.parseInt(call.param(name));
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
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

    // endregion
}
