/* Part of the API server stand-in: albums, media, drive, profiles, the community and brand profiles, the directory and search.
 * Albums are the community's, a member's or a group's ("scope"); their photos and videos and the
 * comments on them are kept apart and answered in the shapes of the app's Album, AlbumContent and
 * ContentComment; "album_contents" holds the files uploaded only for a post to attach (the feed's).
 * Drive items ("files") are kept in the shape of the app's DriveFile.
 * Follows between members, posts and hashtags are FeedApi's; following, the directory and avatars
 * AccountApi's; member search MessagesApi's; groups GroupsApi's. */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class MediaApi {
    /** An album route's scope: "community/", "groups/<id>/" or none (a member's album). */
    private static final String SCOPE = "((?:community|groups/\\d+)/)?";

    private MediaApi() {
    }

    static void register(ApiServer server) {
        server.seed("media.json");
        // For the post composer (the feed's jobs): uploads that a post then attaches.
        server.route("POST", "(community/)?albums/contents/create/", call -> upload(server, call));
        registerAlbums(server);
        registerAlbumContents(server);
        registerDrive(server);
        registerProfiles(server);
        registerCommunity(server);
        registerSearch(server);
    }

    /** One file of a multipart upload, kept only for a post to attach ("is_upload_only"): answers its id in a list. */
    private static ApiServer.Reply upload(ApiServer server, ApiServer.Call call) {
        JsonObject member = server.member(call);
        if (member == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (!String.valueOf(call.headers.get("content-type")).startsWith("multipart/form-data")) {
            return ApiServer.error(400, "file_required", "Choose a photo or video to upload.");
        }
        JsonObject content = new JsonObject();
        int id = server.nextId("album_contents");
        content.addProperty("id", id);
        content.add("owner", member.get("id"));
        // The uploaded part's bytes and type are not read here, so every upload is recorded as
        // image/jpeg and shown through a generated one-colour image, unlike a server that keeps
        // the uploaded file and its own type.
        content.addProperty("mimetype", "image/jpeg");
        content.addProperty("image", server.origin() + "/media/upload-" + id + ".png");
        server.list("album_contents").add(content);
        JsonArray ids = new JsonArray();
        ids.add(String.valueOf(id));
        return new ApiServer.Reply(200, ids);
    }

    /* Albums ================================================================================ */

    private static void registerAlbums(ApiServer server) {
        server.route("GET", "community/albums/?", call -> albums(server, call, "community", null));
        server.route("GET", "account/memberships/(\\d+)/albums/", call -> albums(server, call, "member", Integer.parseInt(call.group(1))));
        server.route("GET", "groups/(\\d+)/albums/", call -> albums(server, call, "group", Integer.parseInt(call.group(1))));
        server.route("POST", "albums/create/", call -> createAlbum(server, call, "member", null));
        server.route("POST", "community/albums/create/", call -> createAlbum(server, call, "community", null));
        server.route("POST", "groups/(\\d+)/albums/create/", call -> createAlbum(server, call, "group", Integer.parseInt(call.group(1))));
        server.route("GET", SCOPE + "albums/(\\d+)/", call -> {
            JsonObject album = album(server, call);
            return album == null ? notFound() : new ApiServer.Reply(200, albumJson(server, album));
        });
        server.route("GET", SCOPE + "albums/(\\d+)/contents/", call -> albumContents(server, call));
        server.route("POST", SCOPE + "albums/(\\d+)/delete/", call -> deleteAlbum(server, call));
        server.route("POST", SCOPE + "albums/(\\d+)/contents/create/", call -> uploadAlbumContent(server, call));
        server.route("POST", SCOPE + "albums/(\\d+)/shares/create/", call -> {
            JsonObject album = album(server, call);
            return album == null ? notFound() : share(server, call, "album", album.get("id").getAsInt());
        });
    }

    /** The album a route names, in the route's scope, readable by the caller; null if none. */
    private static JsonObject album(ApiServer server, ApiServer.Call call) {
        if (!canRead(server, call)) {
            return null;
        }
        String scope = call.group(1);
        JsonObject album = server.find("albums", Integer.parseInt(call.group(2)));
        if (album == null) {
            return null;
        }
        String albumScope = album.get("scope").getAsString();
        if (scope == null) {
            return albumScope.equals("member") ? album : null;
        } else if (scope.equals("community/")) {
            return albumScope.equals("community") ? album : null;
        }
        return albumScope.equals("group") && scope.equals("groups/" + album.get("group").getAsInt() + "/") ? album : null;
    }

    private static ApiServer.Reply albums(ApiServer server, ApiServer.Call call, String scope, Integer owner) {
        if (!canRead(server, call)) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        List<JsonObject> albums = new ArrayList<>();
        for (JsonElement item : server.list("albums")) {
            JsonObject album = item.getAsJsonObject();
            if (album.get("scope").getAsString().equals(scope)
                    && (owner == null || owner == album.get(scope.equals("group") ? "group" : "author").getAsInt())) {
                albums.add(album);
            }
        }
        albums.sort(Comparator.comparingLong((JsonObject album) -> FeedApi.seconds(album)).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject album : albums) {
            data.add(albumJson(server, album));
        }
        return new ApiServer.Reply(200, page(call, data));
    }

    private static ApiServer.Reply createAlbum(ApiServer server, ApiServer.Call call, String scope, Integer group) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (!FeedApi.can(server, call, scope.equals("community") ? "write_admin_albums" : "write_albums")) {
            return ApiServer.error(403, "permission_denied", "You can't create albums here.");
        }
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (name.isEmpty()) {
            return fieldError("name", "An album needs a name.");
        }
        JsonObject album = new JsonObject();
        album.addProperty("id", server.nextId("albums"));
        album.addProperty("scope", scope);
        if (scope.equals("member")) {
            album.addProperty("author", viewer.get("id").getAsInt());
        } else {
            album.add("author", JsonNull.INSTANCE);
        }
        if (group != null) {
            album.addProperty("group", group);
        } else {
            album.add("group", JsonNull.INSTANCE);
        }
        album.addProperty("name", name);
        album.addProperty("description", call.param("description") == null ? "" : call.param("description"));
        album.addProperty("created", FeedApi.now());
        server.list("albums").add(album);
        return new ApiServer.Reply(200, albumJson(server, album));
    }

    private static ApiServer.Reply deleteAlbum(ApiServer server, ApiServer.Call call) {
        JsonObject album = album(server, call);
        if (album == null) {
            return notFound();
        }
        if (!canManage(server, call, album, album.get("author"))) {
            return ApiServer.error(403, "permission_denied", "You can't delete this album.");
        }
        server.list("albums").remove(album);
        for (JsonObject content : contentsOf(server, album.get("id").getAsInt())) {
            server.list("album_items").remove(content);
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** The author of the album or item (with write_albums), an album admin for the community's, or a moderator. */
    private static boolean canManage(ApiServer server, ApiServer.Call call, JsonObject album, JsonElement author) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return false;
        }
        if (FeedApi.can(server, call, "write_admin_flags")) {
            return true;
        }
        if (author != null && !author.isJsonNull()) {
            return author.getAsInt() == viewer.get("id").getAsInt() && FeedApi.can(server, call, "write_albums");
        }
        return !album.get("scope").getAsString().equals("member") && FeedApi.can(server, call, "write_admin_albums");
    }

    private static ApiServer.Reply albumContents(ApiServer server, ApiServer.Call call) {
        JsonObject album = album(server, call);
        if (album == null) {
            return notFound();
        }
        JsonObject viewer = server.member(call);
        JsonArray data = new JsonArray();
        for (JsonObject content : contentsOf(server, album.get("id").getAsInt())) {
            if (call.param("post_id") == null || (content.has("post") && call.param("post_id").equals(content.get("post").getAsString()))) {
                data.add(contentJson(server, album, content, viewer, 0, null));
            }
        }
        return new ApiServer.Reply(200, page(call, data));
    }

    private static ApiServer.Reply uploadAlbumContent(ApiServer server, ApiServer.Call call) {
        JsonObject album = album(server, call);
        JsonObject viewer = server.member(call);
        if (album == null || viewer == null) {
            return notFound();
        }
        String scope = album.get("scope").getAsString();
        boolean allowed = scope.equals("community") ? FeedApi.can(server, call, "write_admin_albums")
                : scope.equals("member") ? album.get("author").getAsInt() == viewer.get("id").getAsInt()
                : FeedApi.can(server, call, "write_albums");
        if (!allowed) {
            return ApiServer.error(403, "permission_denied", "You can't add to this album.");
        }
        ApiServer.Upload upload = call.uploads.get("files");
        if (upload == null || upload.data.length == 0) {
            return fieldError("files", "Choose a photo or video.");
        }
        JsonObject content = new JsonObject();
        content.addProperty("id", server.nextId("album_items"));
        content.addProperty("album", album.get("id").getAsInt());
        if (scope.equals("community")) {
            content.add("author", JsonNull.INSTANCE);
        } else {
            content.addProperty("author", viewer.get("id").getAsInt());
        }
        boolean video = upload.contentType.startsWith("video");
        content.addProperty("type", video ? "video" : "photo");
        // Photos are recorded as image/png whatever type was sent, and the uploaded bytes are
        // dropped; the item's file name only picks the generated placeholder image, so the photo
        // shown back is never the one uploaded.
        content.addProperty("mimetype", video ? upload.contentType : "image/png");
        content.addProperty("file", "upload-" + content.get("id").getAsInt());
        content.addProperty("description", "");
        content.addProperty("created", FeedApi.now());
        content.add("likes", new JsonArray());
        server.list("album_items").add(content);
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(content.get("id").getAsInt());
        body.add("ids", ids);
        return new ApiServer.Reply(200, body);
    }

    /** A share is a new post of the caller's (FeedApi's) that names what it shares; answered as the post. */
    private static ApiServer.Reply share(ApiServer server, ApiServer.Call call, String type, int id) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return unauthenticated();
        }
        if (!FeedApi.can(server, call, "write_post_share")) {
            return ApiServer.error(403, "permission_denied", "You can't share this.");
        }
        JsonObject post = FeedApi.stored(server.nextId("posts"), viewer.get("id"),
                call.param("group_id") == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(Integer.parseInt(call.param("group_id"))),
                call.param("text") == null ? "" : call.param("text"), FeedApi.now());
        // What it shares, which is no post of the feed's.
        JsonObject shared = new JsonObject();
        shared.addProperty("type", type);
        shared.addProperty("id", id);
        post.add("shared_content", shared);
        server.list("posts").add(post);
        return new ApiServer.Reply(200, FeedApi.post(server, post, id(viewer)));
    }

    /* Photos and videos ===================================================================== */

    private static void registerAlbumContents(ApiServer server) {
        String content = SCOPE + "albums/(\\d+)/contents/(\\d+)/";
        server.route("GET", content, call -> contentDetail(server, call));
        server.route("POST", content + "delete/", call -> {
            JsonObject[] found = content(server, call);
            if (found == null) {
                return notFound();
            }
            if (!canManage(server, call, found[0], found[1].get("author"))) {
                return ApiServer.error(403, "permission_denied", "You can't delete this item.");
            }
            server.list("album_items").remove(found[1]);
            return new ApiServer.Reply(200, new JsonObject());
        });
        server.route("POST", content + "update/", call -> {
            JsonObject[] found = content(server, call);
            if (found == null) {
                return notFound();
            }
            if (!canManage(server, call, found[0], found[1].get("author"))) {
                return ApiServer.error(403, "permission_denied", "You can't edit this item.");
            }
            found[1].addProperty("description", String.valueOf(call.param("description")));
            return new ApiServer.Reply(200, contentJson(server, found[0], found[1], server.member(call), 0, null));
        });
        server.route("POST", content + "likes/(create|delete)/", call -> {
            JsonObject[] found = content(server, call);
            if (found == null) {
                return notFound();
            }
            return like(server, call, found[1].getAsJsonArray("likes"), call.group(4).equals("create"));
        });
        server.route("GET", content + "likes/", call -> {
            JsonObject[] found = content(server, call);
            return found == null ? notFound() : new ApiServer.Reply(200, page(call, members(server, found[1].getAsJsonArray("likes"))));
        });
        server.route("POST", content + "shares/create/", call -> {
            JsonObject[] found = content(server, call);
            return found == null ? notFound() : share(server, call, "album_content", found[1].get("id").getAsInt());
        });
        server.route("GET", content + "comments/", call -> {
            JsonObject[] found = content(server, call);
            return found == null ? notFound() : new ApiServer.Reply(200, commentPage(server, call, found[1]));
        });
        server.route("POST", content + "comments/create/", call -> createComment(server, call));
        String comment = content + "comments/(\\d+)/";
        server.route("POST", comment + "edit/", call -> {
            JsonObject[] found = comment(server, call);
            if (found == null) {
                return notFound();
            }
            if (found[2].get("author").getAsInt() != server.member(call).get("id").getAsInt()) {
                return ApiServer.error(403, "permission_denied", "Only its author can edit a comment.");
            }
            String text = call.param("text") == null ? "" : call.param("text").trim();
            if (text.isEmpty()) {
                return fieldError("text", "A comment can't be blank.");
            }
            JsonObject previous = new JsonObject();
            previous.add("text", found[2].get("text"));
            previous.addProperty("created", found[2].has("edited") ? found[2].get("edited").getAsString() : found[2].get("created").getAsString());
            found[2].getAsJsonArray("history").add(previous);
            found[2].addProperty("text", text);
            found[2].addProperty("edited", FeedApi.now());
            return new ApiServer.Reply(200, commentJson(server, found[2], server.member(call)));
        });
        server.route("GET", comment + "history/", call -> {
            JsonObject[] found = comment(server, call);
            if (found == null) {
                return notFound();
            }
            JsonArray data = new JsonArray();
            JsonArray history = found[2].getAsJsonArray("history");
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject version = commentJson(server, found[2], server.member(call));
                String text = history.get(i).getAsJsonObject().get("text").getAsString();
                version.getAsJsonObject("text").addProperty("plain", text);
                version.getAsJsonObject("text").addProperty("rich", text);
                version.add("datetime", FeedApi.datetime(history.get(i).getAsJsonObject().get("created").getAsString()));
                version.addProperty("is_historical", true);
                data.add(version);
            }
            return new ApiServer.Reply(200, page(call, data));
        });
        server.route("POST", comment + "delete/", call -> {
            JsonObject[] found = comment(server, call);
            if (found == null) {
                return notFound();
            }
            if (found[2].get("author").getAsInt() != server.member(call).get("id").getAsInt() && !FeedApi.can(server, call, "write_admin_flags")) {
                return ApiServer.error(403, "permission_denied", "You can't delete this comment.");
            }
            server.list("album_comments").remove(found[2]);
            return new ApiServer.Reply(200, new JsonObject());
        });
        server.route("POST", comment + "likes/(create|delete)/", call -> {
            JsonObject[] found = comment(server, call);
            return found == null ? notFound() : like(server, call, found[2].getAsJsonArray("likes"), call.group(5).equals("create"));
        });
        server.route("GET", comment + "likes/", call -> {
            JsonObject[] found = comment(server, call);
            return found == null ? notFound() : new ApiServer.Reply(200, page(call, members(server, found[2].getAsJsonArray("likes"))));
        });
    }

    /** The album and the item a route names; null if none. */
    private static JsonObject[] content(ApiServer server, ApiServer.Call call) {
        JsonObject album = album(server, call);
        if (album == null || server.member(call) == null && call.method.equals("POST")) {
            return null;
        }
        JsonObject content = server.find("album_items", Integer.parseInt(call.group(3)));
        if (content == null || content.get("album").getAsInt() != album.get("id").getAsInt()) {
            return null;
        }
        return new JsonObject[] {album, content};
    }

    /** The album, the item and the comment a route names; null if none. */
    private static JsonObject[] comment(ApiServer server, ApiServer.Call call) {
        JsonObject[] found = content(server, call);
        if (found == null) {
            return null;
        }
        JsonObject comment = server.find("album_comments", Integer.parseInt(call.group(4)));
        if (comment == null || comment.get("content").getAsInt() != found[1].get("id").getAsInt()) {
            return null;
        }
        return new JsonObject[] {found[0], found[1], comment};
    }

    private static ApiServer.Reply like(ApiServer server, ApiServer.Call call, JsonArray likes, boolean like) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (!FeedApi.can(server, call, "write_like")) {
            return ApiServer.error(403, "permission_denied", "You can't like this.");
        }
        int id = viewer.get("id").getAsInt();
        boolean liked = FeedApi.contains(likes, id);
        if (like == liked) {
            return ApiServer.error(400, like ? "already_liked" : "not_liked", like ? "You like this already." : "You don't like this.");
        }
        if (like) {
            likes.add(id);
        } else {
            remove(likes, id);
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    private static ApiServer.Reply contentDetail(ApiServer server, ApiServer.Call call) {
        JsonObject[] found = content(server, call);
        if (found == null) {
            return notFound();
        }
        int limit = call.param("comment_limit") == null ? 15 : Integer.parseInt(call.param("comment_limit"));
        Integer focus = call.param("comment_id") == null ? null : Integer.parseInt(call.param("comment_id"));
        JsonObject body = new JsonObject();
        body.add("current", contentJson(server, found[0], found[1], server.member(call), limit, focus));
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply createComment(ApiServer server, ApiServer.Call call) {
        JsonObject[] found = content(server, call);
        if (found == null) {
            return notFound();
        }
        if (!FeedApi.can(server, call, "write_comment")) {
            return ApiServer.error(403, "permission_denied", "You can't comment here.");
        }
        String text = call.param("text") == null ? "" : call.param("text").trim();
        if (text.isEmpty()) {
            return fieldError("text", "A comment can't be blank.");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", server.nextId("album_comments"));
        comment.addProperty("content", found[1].get("id").getAsInt());
        comment.addProperty("author", server.member(call).get("id").getAsInt());
        comment.addProperty("text", text);
        comment.addProperty("created", FeedApi.now());
        comment.add("likes", new JsonArray());
        comment.add("history", new JsonArray());
        server.list("album_comments").add(comment);
        JsonObject body = new JsonObject();
        body.add("data", commentJson(server, comment, server.member(call)));
        return new ApiServer.Reply(200, body);
    }

    /** A page of comments before before_id or after after_id, as ContentCommentResponse reads it. */
    private static JsonObject commentPage(ApiServer server, ApiServer.Call call, JsonObject content) {
        List<JsonObject> comments = commentsOf(server, content.get("id").getAsInt());
        int limit = call.param("limit") == null ? 15 : Integer.parseInt(call.param("limit"));
        int from = 0;
        int to = comments.size();
        if (call.param("before_id") != null) {
            to = FeedApi.indexOf(comments, Integer.parseInt(call.param("before_id")));
            from = Math.max(0, to - limit);
        } else if (call.param("after_id") != null) {
            from = FeedApi.indexOf(comments, Integer.parseInt(call.param("after_id"))) + 1;
            to = Math.min(comments.size(), from + limit);
        } else {
            to = Math.min(comments.size(), limit);
        }
        JsonObject body = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject comment : comments.subList(from, Math.max(from, to))) {
            data.add(commentJson(server, comment, server.member(call)));
        }
        body.addProperty("count", comments.size());
        body.add("data", data);
        body.add("paginator", commentPaginator(from > 0, to < comments.size()));
        return body;
    }

    /* Drive ================================================================================= */

    /* Drive items ("files") are kept in the app's DriveFile shape, with their owner (the member who
     * added it; none for the community's), their drive ("community" or "group:<id>"; none: the
     * owner's own) and their parent folder (-1: the drive's top). */

    private static void registerDrive(ApiServer server) {
        server.route("GET", "filebrowser/files/home/", call -> server.member(call) == null ? unauthenticated()
                : files(server, call, "member:" + id(server.member(call)), false));
        server.route("GET", "account/memberships/(\\d+)/files/dalrador/", call -> {
            JsonObject viewer = server.member(call);
            if (viewer == null) {
                return unauthenticated();
            }
            int owner = Integer.parseInt(call.group(1));
            return server.find("memberships", owner) == null ? notFound() : files(server, call, "member:" + owner, owner != id(viewer));
        });
        server.route("GET", "community/files/dalrador/", call -> canRead(server, call) ? files(server, call, "community", false) : unauthenticated());
        server.route("GET", "groups/(\\d+)/files/dalrador/", call -> {
            JsonObject group = groupOf(server, call, Integer.parseInt(call.group(1)));
            return group == null ? notFound() : group.getAsJsonObject("membership").get("is_member").getAsBoolean() || group.get("is_public").getAsBoolean()
                    ? files(server, call, "group:" + call.group(1), false) : ApiServer.error(403, "permission_denied", "Join the group first.");
        });

        server.route("POST", "filebrowser/folders/dalrador/create/", call -> server.member(call) == null ? unauthenticated()
                : createFolder(server, call, "member:" + id(server.member(call))));
        server.route("POST", "community/folders/dalrador/create/", call -> FeedApi.can(server, call, "write_admin_files")
                ? createFolder(server, call, "community") : ApiServer.error(403, "permission_denied", "Only admins add to the community's drive."));
        server.route("POST", "groups/(\\d+)/folders/dalrador/create/", call -> groupAdmin(server, call)
                ? createFolder(server, call, "group:" + call.group(1)) : ApiServer.error(403, "permission_denied", "Only the group's admins add to its drive."));

        server.route("POST", "filebrowser/files/dalrador/upload/", call -> server.member(call) == null ? unauthenticated()
                : uploadFile(server, call, "member:" + id(server.member(call))));
        server.route("POST", "community/file/dalrador/upload/", call -> FeedApi.can(server, call, "write_admin_files")
                ? uploadFile(server, call, "community") : ApiServer.error(403, "permission_denied", "Only admins add to the community's drive."));
        server.route("POST", "groups/(\\d+)/files/dalrador/upload/", call -> groupAdmin(server, call)
                ? uploadFile(server, call, "group:" + call.group(1)) : ApiServer.error(403, "permission_denied", "Only the group's admins add to its drive."));

        server.route("POST", "(?:filebrowser|community|groups/\\d+)/(?:files?|folders)/dalrador/rename/", call -> {
            JsonObject item = editableItem(server, call);
            if (item == null) {
                return notFound();
            }
            String name = call.param("name") == null ? "" : call.param("name").trim();
            String ext = item.has("ext") ? item.get("ext").getAsString() : "";
            if (name.length() - (name.endsWith(ext) ? ext.length() : 0) < 3) {
                return fieldError("name", "A name needs at least 3 characters.");
            }
            item.addProperty("name", name);
            item.addProperty("modified", Instant.now().getEpochSecond());
            return new ApiServer.Reply(200, fileJson(server, item, call));
        });
        server.route("POST", "(?:filebrowser|community|groups/\\d+)/(?:files?|folders)/dalrador/delete/", call -> {
            JsonObject item = editableItem(server, call);
            if (item == null) {
                return notFound();
            }
            deleteItem(server, item);
            return new ApiServer.Reply(200, new JsonObject());
        });
        server.route("POST", "(?:filebrowser/files/sample|groups/\\d+/files/dalrador)/privacy/", call -> {
            JsonObject item = editableItem(server, call);
            if (item == null || !item.get("type").getAsString().equals("file")) {
                return notFound();
            }
            item.addProperty("is_public", !item.get("is_public").getAsBoolean());
            return new ApiServer.Reply(200, fileJson(server, item, call));
        });
        server.route("GET", "drive/([^/]+)/download/", call -> {
            JsonObject viewer = server.member(call);
            JsonObject item = itemByKey(server, call.group(1));
            if (viewer == null || item == null || !canSee(item, viewer)) {
                return notFound();
            }
            // A download does not return what was uploaded: an image gives a generated one-colour
            // PNG seeded by its key, and any other file gives one line of text naming it, where a
            // real drive serves the stored file's own bytes.
            byte[] data = item.get("mimetype").getAsString().startsWith("image") ? Media.png(item.get("key").getAsString().hashCode())
                    : ("The content of " + item.get("name").getAsString()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return new ApiServer.Reply(200, data).header("Content-Type", item.get("mimetype").getAsString());
        });
    }

    /** The drive an item is in: "member:<owner>", "community" or "group:<id>". */
    private static String driveOf(JsonObject item) {
        return item.has("drive") ? item.get("drive").getAsString() : "member:" + item.get("owner").getAsInt();
    }

    /** The owner's membership id, or -1 for the community's items. */
    private static int ownerOf(JsonObject item) {
        return item.get("owner").isJsonNull() ? -1 : item.get("owner").getAsInt();
    }

    /** A drive's items in a folder (folder_key, or the top), folders first; another's drive shows its public files only. */
    private static ApiServer.Reply files(ApiServer server, ApiServer.Call call, String drive, boolean publicOnly) {
        int folder = call.param("folder_key") == null ? -1 : Integer.parseInt(call.param("folder_key"));
        JsonArray path = new JsonArray();
        if (folder != -1) {
            JsonObject parent = server.find("files", folder);
            if (parent == null || !driveOf(parent).equals(drive) || !parent.get("type").getAsString().equals("folder")) {
                return notFound();
            }
            for (JsonObject step = parent; step != null; step = server.find("files", step.get("parent").getAsInt())) {
                JsonObject crumb = new JsonObject();
                crumb.add("name", step.get("name"));
                crumb.add("id", step.get("id"));
                path.add(crumb);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : server.list("files")) {
            JsonObject item = element.getAsJsonObject();
            if (driveOf(item).equals(drive) && item.get("parent").getAsInt() == folder && (!publicOnly || item.get("is_public").getAsBoolean())) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing((JsonObject item) -> item.get("type").getAsString().equals("file"))
                .thenComparing(item -> item.get("name").getAsString().toLowerCase(Locale.ROOT)));
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            data.add(fileJson(server, item, call));
        }
        JsonObject body = page(call, data);
        body.add("path", path);
        body.addProperty("id", folder);
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply createFolder(ApiServer server, ApiServer.Call call, String drive) {
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (name.length() < 3) {
            return fieldError("name", "A folder name needs at least 3 characters.");
        }
        JsonObject folder = newItem(server, call, drive, "folder", name);
        return folder == null ? notFound() : new ApiServer.Reply(200, fileJson(server, folder, call));
    }

    private static ApiServer.Reply uploadFile(ApiServer server, ApiServer.Call call, String drive) {
        ApiServer.Upload upload = call.uploads.get("files");
        if (upload == null || upload.data.length == 0) {
            return fieldError("files", "Choose a file.");
        }
        int dot = upload.fileName.lastIndexOf('.');
        String type = upload.contentType.isEmpty() ? "application/octet-stream" : upload.contentType;
        String ext = dot > 0 ? upload.fileName.substring(dot) : type.startsWith("image/") ? "." + type.substring(6) : "";
        JsonObject file = newItem(server, call, drive, "file", dot > 0 ? upload.fileName : upload.fileName + ext);
        if (file == null) {
            return notFound();
        }
        int bytes = upload.data.length;
        JsonObject size = new JsonObject();
        size.addProperty("bytes", bytes);
        size.addProperty("human", bytes >= 1024 ? (bytes / 1024) + " KB" : bytes + " B");
        file.addProperty("ext", ext);
        file.addProperty("mimetype", type);
        file.addProperty("media_type", type.startsWith("image") ? "image" : type.startsWith("video") ? "video" : "file");
        file.add("size", size);
        JsonObject urls = new JsonObject();
        urls.addProperty("download", server.origin() + "/drive/" + file.get("key").getAsString() + "/download/");
        urls.addProperty("original", type.startsWith("image") ? server.origin() + "/media/drive-" + file.get("key").getAsString() + ".png"
                : urls.get("download").getAsString());
        file.add("urls", urls);
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(file.get("id").getAsInt());
        body.add("ids", ids);
        return new ApiServer.Reply(200, body);
    }

    /** A new item of the drive in the folder folder_key (which must be one of its folders); null if none. */
    private static JsonObject newItem(ApiServer server, ApiServer.Call call, String drive, String type, String name) {
        int parent = call.param("folder_key") == null ? -1 : Integer.parseInt(call.param("folder_key"));
        JsonObject folder = server.find("files", parent);
        if (parent != -1 && (folder == null || !driveOf(folder).equals(drive) || !folder.get("type").getAsString().equals("folder"))) {
            return null;
        }
        JsonObject item = new JsonObject();
        int id = server.nextId("files");
        item.addProperty("id", id);
        item.addProperty("key", "file-key-" + id);
        item.addProperty("file_key_signed", "file-key-" + id + ".signed");
        if (drive.equals("community")) {
            item.add("owner", JsonNull.INSTANCE);
        } else {
            item.addProperty("owner", id(server.member(call)));
        }
        if (!drive.startsWith("member:")) {
            item.addProperty("drive", drive);
        }
        item.addProperty("parent", parent);
        item.addProperty("type", type);
        item.addProperty("name", name);
        item.addProperty("is_public", !drive.startsWith("member:"));
        item.addProperty("created", Instant.now().getEpochSecond());
        item.addProperty("modified", Instant.now().getEpochSecond());
        server.list("files").add(item);
        return item;
    }

    /** The item a change names by file_key or folder_key, if the caller may change it: its owner, or an admin of the community's drive. */
    private static JsonObject editableItem(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return null;
        }
        JsonObject item = call.param("file_key") != null ? itemByKey(server, call.param("file_key"))
                : call.param("folder_key") != null ? server.find("files", Integer.parseInt(call.param("folder_key"))) : null;
        return item != null && canEdit(server, call, item, viewer) ? item : null;
    }

    private static boolean canEdit(ApiServer server, ApiServer.Call call, JsonObject item, JsonObject viewer) {
        return ownerOf(item) == id(viewer) || FeedApi.can(server, call, "write_admin_files");
    }

    private static JsonObject itemByKey(ApiServer server, String key) {
        for (JsonElement element : server.list("files")) {
            if (element.getAsJsonObject().get("key").getAsString().equals(key)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The drive item whose signed key (file_key_signed, as a message names its file) this is, as the drive serves it to the caller, if the caller may see it; null if none. */
    static JsonObject signedFile(ApiServer server, ApiServer.Call call, String signedKey) {
        for (JsonElement element : server.list("files")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("file_key_signed").getAsString().equals(signedKey) && canSee(item, server.member(call))) {
                return fileJson(server, item, call);
            }
        }
        return null;
    }

    private static boolean canSee(JsonObject item, JsonObject viewer) {
        return item.get("is_public").getAsBoolean() || !driveOf(item).startsWith("member:") || ownerOf(item) == id(viewer);
    }

    /** Removes the item and, for a folder, everything in it. */
    private static void deleteItem(ApiServer server, JsonObject item) {
        for (JsonElement element : new ArrayList<>(listOf(server.list("files")))) {
            if (element.getAsJsonObject().get("parent").getAsInt() == item.get("id").getAsInt()) {
                deleteItem(server, element.getAsJsonObject());
            }
        }
        server.list("files").remove(item);
    }

    /** A drive item as the app's DriveFile reads it, seen by the caller. */
    private static JsonObject fileJson(ApiServer server, JsonObject item, ApiServer.Call call) {
        JsonObject file = item.deepCopy();
        file.remove("owner");
        file.remove("drive");
        file.remove("parent");
        JsonObject viewer = server.member(call);
        file.addProperty("is_system", false);
        file.addProperty("can_edit", viewer != null && canEdit(server, call, item, viewer));
        file.add("author", item.get("owner").isJsonNull() ? JsonNull.INSTANCE : server.find("memberships", item.get("owner").getAsInt()));
        String drive = driveOf(item);
        file.add("group", drive.startsWith("group:") ? group(server, Integer.parseInt(drive.substring(6)), viewer) : JsonNull.INSTANCE);
        if (item.get("parent").getAsInt() != -1) {
            JsonObject folder = new JsonObject();
            folder.add("id", item.get("parent"));
            file.add("folder", folder);
        }
        if (item.has("mimetype") && item.get("mimetype").getAsString().startsWith("image")) {
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("small", item.getAsJsonObject("urls").get("original"));
            thumbnails.add("large", item.getAsJsonObject("urls").get("original"));
            JsonObject images = new JsonObject();
            images.add("thumbnails", thumbnails);
            file.add("images", images);
        }
        return file;
    }

    /** The group a route names as the caller sees it (GroupsApi's shape), or null. */
    private static JsonObject groupOf(ApiServer server, ApiServer.Call call, int id) {
        JsonObject viewer = server.member(call);
        JsonObject stored = server.state().has("groups") ? server.find("groups", id) : null;
        return viewer == null || stored == null ? null : GroupsApi.group(server, stored, viewer);
    }

    private static boolean groupAdmin(ApiServer server, ApiServer.Call call) {
        JsonObject group = groupOf(server, call, Integer.parseInt(call.group(1)));
        return group != null && group.getAsJsonObject("membership").get("is_admin").getAsBoolean();
    }

    private static int id(JsonObject member) {
        return member.get("id").getAsInt();
    }

    /* Profiles ============================================================================== */

    private static void registerProfiles(ApiServer server) {
        server.route("GET", "account/memberships/(\\d+)/", call -> {
            JsonObject viewer = server.member(call);
            JsonObject member = server.find("memberships", Integer.parseInt(call.group(1)));
            if (viewer == null || member == null || blocked(server, viewer.get("id").getAsInt(), member.get("id").getAsInt())) {
                return notFound();
            }
            return new ApiServer.Reply(200, profile(server, member, viewer));
        });
        server.route("GET", "account/memberships/(\\d+)/(followers|following)/", call -> {
            JsonObject viewer = server.member(call);
            int id = Integer.parseInt(call.group(1));
            if (viewer == null || server.find("memberships", id) == null) {
                return notFound();
            }
            JsonArray data = new JsonArray();
            for (JsonElement pair : server.list("follows")) {
                int follower = pair.getAsJsonArray().get(0).getAsInt();
                int followed = pair.getAsJsonArray().get(1).getAsInt();
                int other = call.group(2).equals("followers") ? follower : followed;
                if ((call.group(2).equals("followers") ? followed : follower) == id && server.find("memberships", other) != null) {
                    data.add(listed(server, server.find("memberships", other), viewer));
                }
            }
            return new ApiServer.Reply(200, page(call, data));
        });
        // Following and unblocking are AccountApi's.
        server.route("POST", "account/memberships/(\\d+)/(mutes|blocked)/(create|delete)/", call -> relation(server, call));
        server.route("POST", "flags/(memberships|albums|album-content|comments)/(\\d+)/create/", call -> {
            JsonObject viewer = server.member(call);
            int id = Integer.parseInt(call.group(2));
            String collection = call.group(1).equals("memberships") ? "memberships" : call.group(1).equals("albums") ? "albums"
                    : call.group(1).equals("album-content") ? "album_items" : "album_comments";
            if (viewer == null) {
                return unauthenticated();
            }
            if (server.find(collection, id) == null) {
                return notFound();
            }
            JsonObject flag = new JsonObject();
            flag.addProperty("type", call.group(1));
            flag.addProperty("id", id);
            flag.addProperty("by", viewer.get("id").getAsInt());
            server.list("flags").add(flag);
            return new ApiServer.Reply(200, new JsonObject());
        });
        server.route("POST", "settings/membership/cover/update/", call -> {
            JsonObject account = server.account(call);
            if (account == null) {
                return unauthenticated();
            }
            // The identity in use: a page the member acts as (AccountApi's switch), or the member.
            JsonObject viewer = AccountApi.acting(server, call, account);
            if (!FeedApi.can(server, call, "write_settings_cover_photo")) {
                return ApiServer.error(403, "permission_denied", "You can't change your cover photo.");
            }
            if (call.uploads.get("cover_photo") == null || call.uploads.get("cover_photo").data.length == 0) {
                return fieldError("cover_photo", "Choose an image.");
            }
            // The new cover keeps none of the uploaded image; its URL is built from the member id
            // and the upload's byte length, so it always loads a generated one-colour placeholder
            // instead of the chosen picture.
            viewer.add("cover_photo", coverPhoto(server.origin() + "/media/cover-" + viewer.get("id").getAsInt() + "-"
                    + call.uploads.get("cover_photo").data.length + ".png", "on".equals(call.param("cover_photo_set_mobile"))));
            JsonObject body = new JsonObject();
            body.add("data", profile(server, viewer, viewer));
            return new ApiServer.Reply(200, body);
        });
    }

    private static ApiServer.Reply relation(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        int id = Integer.parseInt(call.group(1));
        if (viewer == null) {
            return unauthenticated();
        }
        int self = viewer.get("id").getAsInt();
        if (server.find("memberships", id) == null || blocked(server, self, id) && !call.group(2).equals("blocked")) {
            return notFound();
        }
        if (id == self) {
            return ApiServer.error(400, "invalid_request", "That is your own profile.");
        }
        String kind = call.group(2);
        boolean create = call.group(3).equals("create");
        if (!FeedApi.can(server, call, kind.equals("mutes") ? "write_contact_mute" : "write_settings")) {
            return ApiServer.error(403, "permission_denied", "You can't do that.");
        }
        JsonArray pairs = server.list(kind.equals("mutes") ? "mutes" : "blocks");
        if (kind.equals("mutes") && create && !FeedApi.follows(server, self, id)) {
            return ApiServer.error(400, "not_following", "Mute only those you follow.");
        }
        if (hasPair(pairs, self, id) == create) {
            return ApiServer.error(400, "invalid_request", create ? "Done already." : "Nothing to undo.");
        }
        if (create) {
            JsonArray pair = new JsonArray();
            pair.add(self);
            pair.add(id);
            pairs.add(pair);
            if (kind.equals("blocked")) {
                removePair(server.list("follows"), self, id);
                removePair(server.list("follows"), id, self);
            }
        } else {
            removePair(pairs, self, id);
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** A member's profile as the given viewer sees it, with its details and counts. */
    private static JsonObject profile(ApiServer server, JsonObject member, JsonObject viewer) {
        JsonObject profile = listed(server, member, viewer);
        int id = member.get("id").getAsInt();
        int self = viewer.get("id").getAsInt();
        // The details the member keeps in the account information (AccountApi's "details").
        JsonObject details = server.state().getAsJsonObject("details").getAsJsonObject(String.valueOf(id));
        if (details != null) {
            for (String[] field : new String[][] {{"address", "address"}, {"city", "city"}, {"state", "state"}, {"zip", "zip_code"},
                    {"url", "url"}, {"displayed_email_address", "email_address"}, {"phone_number", "phone_number"}, {"phone_number_ext", "phone_number_ext"}}) {
                if (details.has(field[0])) {
                    profile.add(field[1], details.get(field[0]));
                }
            }
        }
        JsonElement joined = server.state().getAsJsonObject("joined").get(String.valueOf(id));
        if (joined != null) {
            profile.add("date_joined", FeedApi.datetime(joined.getAsString()).getAsJsonObject("created"));
        }
        profile.addProperty("is_muted", hasPair(server.list("mutes"), self, id));
        profile.addProperty("can_block", id != self);
        int followers = 0;
        int following = 0;
        for (JsonElement pair : server.list("follows")) {
            followers += pair.getAsJsonArray().get(1).getAsInt() == id ? 1 : 0;
            following += pair.getAsJsonArray().get(0).getAsInt() == id ? 1 : 0;
        }
        int albums = 0;
        for (JsonElement album : server.list("albums")) {
            JsonElement author = album.getAsJsonObject().get("author");
            albums += !author.isJsonNull() && author.getAsInt() == id ? 1 : 0;
        }
        int posts = 0;
        int likesReceived = 0;
        int likesGiven = 0;
        for (JsonElement element : server.list("posts")) {
            JsonObject post = element.getAsJsonObject();
            boolean own = !post.get("author").isJsonNull() && post.get("author").getAsInt() == id;
            posts += own ? 1 : 0;
            likesReceived += own ? post.getAsJsonArray("likes").size() : 0;
            likesGiven += FeedApi.contains(post.getAsJsonArray("likes"), id) ? 1 : 0;
        }
        // The member's groups that the viewer sees in the list of the member's groups.
        int groups = 0;
        for (JsonElement element : server.list("groups")) {
            groups += GroupsApi.listedAmongGroupsOf(element.getAsJsonObject(), id, self) ? 1 : 0;
        }
        JsonObject statistics = new JsonObject();
        statistics.add("followers", count(followers));
        statistics.add("groups", count(groups));
        statistics.add("following", count(following));
        statistics.add("albums", count(albums));
        statistics.add("posts", count(posts));
        JsonObject likes = new JsonObject();
        likes.add("received", count(likesReceived));
        likes.add("given", count(likesGiven));
        statistics.add("likes", likes);
        profile.add("statistics", statistics);
        profile.add("following", count(following));
        return profile;
    }

    /** A member as a list shows it to the viewer: whether the viewer follows them. */
    private static JsonObject listed(ApiServer server, JsonObject member, JsonObject viewer) {
        JsonObject listed = member.deepCopy();
        int id = member.get("id").getAsInt();
        int self = viewer == null ? -1 : viewer.get("id").getAsInt();
        listed.addProperty("is_following", viewer != null && FeedApi.follows(server, self, id));
        listed.addProperty("can_follow", id != self);
        listed.addProperty("is_blocked", hasPair(server.list("blocks"), self, id));
        return listed;
    }

    private static boolean blocked(ApiServer server, int viewer, int member) {
        return hasPair(server.list("blocks"), viewer, member) || hasPair(server.list("blocks"), member, viewer);
    }

    /* Community and brand profiles ========================================================== */

    private static void registerCommunity(ApiServer server) {
        server.route("POST", "community/settings/cover/update/", call -> {
            if (server.member(call) == null) {
                return unauthenticated();
            }
            if (!FeedApi.can(server, call, "write_admin_settings")) {
                return ApiServer.error(403, "permission_denied", "Only admins change the community's cover.");
            }
            if (call.uploads.get("cover_photo") == null || call.uploads.get("cover_photo").data.length == 0) {
                return fieldError("cover_photo", "Choose an image.");
            }
            // As with a member's cover, the uploaded image itself is dropped, and the URL built
            // from its byte length names a generated one-colour placeholder rather than the
            // picture sent.
            JsonObject cover = coverPhoto(server.origin() + "/media/community-cover-" + call.uploads.get("cover_photo").data.length + ".png", true);
            server.state().getAsJsonObject("community").add("cover_photo", cover);
            return new ApiServer.Reply(200, cover);
        });
        server.route("GET", "community/(\\d+)/", call -> {
            JsonObject community = server.state().getAsJsonObject("community");
            if (Integer.parseInt(call.group(1)) != community.get("id").getAsInt() || !community.get("is_brand_home_visible").getAsBoolean()) {
                return notFound();
            }
            JsonObject brand = server.state().getAsJsonObject("brand_profile");
            JsonArray items = new JsonArray();
            for (JsonElement image : brand.getAsJsonArray("header")) {
                JsonObject images = new JsonObject();
                for (String size : new String[] {"web", "mobile_large", "mobile_medium"}) {
                    images.addProperty(size, server.origin() + "/media/" + image.getAsString() + ".png");
                }
                JsonObject item = new JsonObject();
                item.add("images", images);
                items.add(item);
            }
            JsonObject header = new JsonObject();
            header.add("items", items);
            JsonObject profile = new JsonObject();
            profile.add("header", header);
            profile.add("tabs", brand.get("tabs"));
            JsonObject body = new JsonObject();
            body.add("id", community.get("id"));
            body.add("name", community.get("name"));
            body.add("brand_profile", profile);
            return new ApiServer.Reply(200, body);
        });
        server.route("GET", "community/(\\d+)/twitter/", call -> {
            JsonObject community = server.state().getAsJsonObject("community");
            if (Integer.parseInt(call.group(1)) != community.get("id").getAsInt()) {
                return notFound();
            }
            long maxId = call.param("max_id") == null ? Long.MAX_VALUE : Long.parseLong(call.param("max_id"));
            JsonArray results = new JsonArray();
            Long next = null;
            for (JsonElement element : server.list("tweets")) {
                JsonObject stored = element.getAsJsonObject();
                long id = stored.get("id").getAsLong();
                if (id <= maxId && results.size() == 10) {
                    next = id;
                    break;
                }
                if (id <= maxId) {
                    results.add(tweet(server, stored, community));
                }
            }
            JsonObject body = new JsonObject();
            body.add("results", results);
            body.addProperty("next", next == null ? "" : server.origin() + "/v1.0/community/" + call.group(1) + "/twitter/?max_id=" + next);
            return new ApiServer.Reply(200, body);
        });
        server.route("GET", "community/(\\d+)/facebook/", call -> {
            JsonObject community = server.state().getAsJsonObject("community");
            if (Integer.parseInt(call.group(1)) != community.get("id").getAsInt()) {
                return notFound();
            }
            JsonArray results = new JsonArray();
            for (JsonElement element : server.list("facebook_posts")) {
                JsonObject stored = element.getAsJsonObject();
                JsonObject post = new JsonObject();
                post.add("id", stored.get("id"));
                post.add("message", stored.get("message"));
                post.addProperty("type", "status");
                post.addProperty("status_type", "mobile_status_update");
                post.addProperty("created_time", stored.get("created").getAsString().replace("Z", "+0000"));
                JsonObject from = new JsonObject();
                from.addProperty("id", 1);
                from.add("name", community.get("name"));
                JsonObject picture = new JsonObject();
                picture.addProperty("url", server.origin() + "/media/community-icon.png");
                picture.addProperty("width", 64);
                picture.addProperty("height", 64);
                JsonObject pictureData = new JsonObject();
                pictureData.add("data", picture);
                from.add("picture", pictureData);
                post.add("from", from);
                results.add(post);
            }
            JsonObject body = new JsonObject();
            body.add("results", results);
            body.addProperty("next", "");
            return new ApiServer.Reply(200, body);
        });
    }

    private static JsonObject tweet(ApiServer server, JsonObject stored, JsonObject community) {
        JsonObject user = new JsonObject();
        user.add("name", community.get("name"));
        user.addProperty("screen_name", community.get("subdomain").getAsString());
        user.addProperty("profile_image_url_https", server.origin() + "/media/community-icon.png");
        JsonObject tweet = new JsonObject();
        tweet.add("id", stored.get("id"));
        tweet.addProperty("id_str", stored.get("id").getAsString());
        tweet.add("text", stored.get("text"));
        tweet.addProperty("created_at", java.time.format.DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)
                .format(Instant.parse(stored.get("created").getAsString()).atZone(java.time.ZoneOffset.UTC)));
        tweet.add("user", user);
        if (stored.has("entities")) {
            // A tweet's photos, as Twitter's entities list them.
            tweet.add("entities", stored.get("entities"));
        }
        return tweet;
    }

    /* Directory and search ================================================================== */

    private static void registerSearch(ApiServer server) {
        // The community's directory and its member search are AccountApi's and MessagesApi's.
        server.route("GET", "search/(people|pages)/", call -> directory(server, call, query(call), call.group(1).equals("pages")));
        server.route("GET", "search/posts/", call -> {
            JsonObject viewer = server.member(call);
            if (viewer == null) {
                return unauthenticated();
            }
            String from = String.valueOf(call.param("posts_from"));
            JsonArray data = new JsonArray();
            for (JsonObject post : matchingPosts(server, query(call), "my_groups".equals(call.param("groups")) ? id(viewer) : null)) {
                JsonObject author = post.get("author").isJsonNull() ? null : server.find("memberships", post.get("author").getAsInt());
                if (from.equals("followed") ? author != null && FeedApi.follows(server, id(viewer), id(author))
                        : !from.equals("verified") || verified(author)) {
                    data.add(FeedApi.post(server, post, id(viewer)));
                }
            }
            return new ApiServer.Reply(200, page(call, data));
        });
        server.route("GET", "search/groups/", call -> server.member(call) == null ? unauthenticated()
                : new ApiServer.Reply(200, page(call, groups(server, call, server.member(call)))));
        server.route("GET", "search/streams/", call -> server.member(call) == null ? unauthenticated()
                : new ApiServer.Reply(200, page(call, StreamsApi.matching(server, query(call), String.valueOf(call.param("type")),
                        stream -> streamFilters(server, call, stream)))));
        server.route("GET", "search/", call -> {
            JsonObject viewer = server.member(call);
            if (viewer == null) {
                return unauthenticated();
            }
            String q = query(call);
            JsonArray types = new JsonArray();
            addType(types, "people", people(server, q, false, viewer).size());
            addType(types, "pages", people(server, q, true, viewer).size());
            addType(types, "groups", groups(server, call, viewer).size());
            addType(types, "tags", FeedApi.matchingTags(server, q).size());
            addType(types, "posts", matchingPosts(server, q, null).size());
            addType(types, "streams", StreamsApi.matching(server, q, "", stream -> true).size());
            return new ApiServer.Reply(200, types);
        });
        server.route("GET", "search/suggestions/?", call -> {
            if (server.member(call) == null) {
                return unauthenticated();
            }
            String q = query(call).toLowerCase(Locale.ROOT);
            Set<String> suggestions = new LinkedHashSet<>();
            for (JsonElement member : server.list("memberships")) {
                String name = member.getAsJsonObject().get("display_name").getAsString();
                if (!q.isEmpty() && name.toLowerCase(Locale.ROOT).contains(q)) {
                    suggestions.add(name);
                }
            }
            for (String tag : q.isEmpty() ? new ArrayList<String>() : FeedApi.matchingTags(server, q)) {
                suggestions.add("#" + tag);
            }
            JsonArray body = new JsonArray();
            for (String text : suggestions) {
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("text", text);
                body.add(suggestion);
            }
            return new ApiServer.Reply(200, body);
        });
    }

    private static ApiServer.Reply directory(ApiServer server, ApiServer.Call call, String q, boolean pages) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return unauthenticated();
        }
        JsonArray data = new JsonArray();
        for (JsonObject member : people(server, q, pages, viewer)) {
            if ((!"true".equals(call.param("exclude_self")) || member.get("id").getAsInt() != viewer.get("id").getAsInt())
                    && (!"on".equals(call.param("verified")) || verified(member))
                    && (!"on".equals(call.param("managed_pages")) || AccountApi.isPageAdmin(member, id(viewer)))) {
                data.add(listed(server, member, viewer));
            }
        }
        return new ApiServer.Reply(200, page(call, data));
    }

    /** Members (or pages, type "P") whose name holds the query, by name; none the viewer blocked or is blocked by. */
    private static List<JsonObject> people(ApiServer server, String q, boolean pages, JsonObject viewer) {
        List<JsonObject> people = new ArrayList<>();
        for (JsonElement element : server.list("memberships")) {
            JsonObject member = element.getAsJsonObject();
            boolean page = "P".equals(member.get("type").getAsString());
            if (page == pages && member.get("display_name").getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))
                    && !blocked(server, viewer.get("id").getAsInt(), member.get("id").getAsInt())) {
                people.add(member);
            }
        }
        people.sort(Comparator.comparing(member -> member.get("display_name").getAsString()));
        return people;
    }

    /** The groups (as GroupsApi answers them) whose name holds the query, with the group filters: verified, show_only, membership. */
    private static JsonArray groups(ApiServer server, ApiServer.Call call, JsonObject viewer) {
        String q = query(call).toLowerCase(Locale.ROOT);
        String access = String.valueOf(call.param("show_only"));
        String membership = String.valueOf(call.param("membership"));
        JsonArray found = new JsonArray();
        for (JsonElement element : server.list("groups")) {
            JsonObject group = GroupsApi.group(server, element.getAsJsonObject(), viewer);
            JsonObject standing = group.getAsJsonObject("membership");
            if (group.get("display_name").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    && (!"on".equals(call.param("verified")) || group.get("is_verified").getAsBoolean())
                    && (!access.equals("public") || group.get("is_public").getAsBoolean())
                    && (!access.equals("private") || !group.get("is_public").getAsBoolean())
                    && (!membership.equals("my_groups") || standing.get("is_member").getAsBoolean())
                    && (!membership.equals("owned_groups") || standing.get("is_owner").getAsBoolean())
                    && (!membership.equals("admin_groups") || standing.get("is_admin").getAsBoolean())) {
                found.add(group);
            }
        }
        return found;
    }

    /** Whether the member or page is verified; the community (null) is not. */
    private static boolean verified(JsonObject member) {
        return member != null && member.has("is_verified") && member.get("is_verified").getAsBoolean();
    }

    /** Whether the member belongs to the group with the given id. */
    private static boolean inGroup(ApiServer server, int group, int member) {
        JsonObject stored = server.find("groups", group);
        return stored != null && GroupsApi.isMember(stored, member);
    }

    /** Whether a stored stream passes the stream search's filters: its streamer's kind (community,
     * people, pages or groups), verified streamers only, and the viewer's groups only. */
    private static boolean streamFilters(ApiServer server, ApiServer.Call call, JsonObject stream) {
        JsonObject author = stream.get("author").isJsonNull() ? null : server.find("memberships", stream.get("author").getAsInt());
        int group = stream.get("group").isJsonNull() ? -1 : stream.getAsJsonObject("group").get("id").getAsInt();
        String streamer = group != -1 ? "groups" : author == null ? "community" : author.get("type").getAsString().equals("P") ? "pages" : "people";
        return (call.param("streamers") == null || call.param("streamers").equals(streamer))
                && (!"on".equals(call.param("verified")) || verified(author))
                && (!"my_groups".equals(call.param("groups")) || inGroup(server, group, id(server.member(call))));
    }

    /** Posts whose text holds the query, newest first: the community's, or with a member those of the member's groups. */
    private static List<JsonObject> matchingPosts(ApiServer server, String q, Integer member) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : server.list("posts")) {
            JsonObject post = element.getAsJsonObject();
            JsonElement group = post.get("group");
            if ((member == null ? group.isJsonNull() : !group.isJsonNull() && inGroup(server, group.getAsInt(), member)) && post.get("text").getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
        return posts;
    }

    private static void addType(JsonArray types, String type, int count) {
        if (count > 0) {
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type);
            entry.addProperty("count", count);
            types.add(entry);
        }
    }

    private static String query(ApiServer.Call call) {
        return call.param("q") == null ? "" : call.param("q").trim();
    }

    /* Shapes ================================================================================ */

    /** An album as the app's Album reads it. */
    private static JsonObject albumJson(ApiServer server, JsonObject album) {
        List<JsonObject> contents = contentsOf(server, album.get("id").getAsInt());
        JsonObject json = new JsonObject();
        json.add("id", album.get("id"));
        json.addProperty("content_type", "album");
        json.add("name", album.get("name"));
        json.add("description", album.get("description"));
        JsonObject text = new JsonObject();
        text.add("plain", album.get("description"));
        json.add("text", text);
        json.addProperty("total", contents.size());
        json.addProperty("media_type", "photo");
        json.add("author", album.get("author").isJsonNull() ? JsonNull.INSTANCE : server.find("memberships", album.get("author").getAsInt()));
        json.add("group", album.get("group").isJsonNull() ? JsonNull.INSTANCE : group(server, album.get("group").getAsInt(), null));
        json.addProperty("created", FeedApi.seconds(album));
        json.addProperty("modified", FeedApi.seconds(album));
        json.addProperty("is_system", false);
        if (!contents.isEmpty()) {
            JsonObject thumbnails = new JsonObject();
            String url = server.origin() + "/media/" + contents.get(0).get("file").getAsString() + ".png";
            for (String size : new String[] {"large", "medium", "mobile"}) {
                thumbnails.addProperty(size, url);
            }
            json.add("thumbnails", thumbnails);
        }
        return json;
    }

    /** A photo or video as the app's AlbumContent reads it, with up to commentLimit comments (around focus). */
    private static JsonObject contentJson(ApiServer server, JsonObject album, JsonObject content, JsonObject viewer, int commentLimit, Integer focus) {
        String url = server.origin() + "/media/" + content.get("file").getAsString() + ".png";
        boolean video = content.get("type").getAsString().equals("video");
        JsonObject json = new JsonObject();
        json.add("id", content.get("id"));
        json.addProperty("content_type", "album_content");
        json.add("type", content.get("type"));
        json.addProperty("is_photo", !video);
        json.addProperty("is_video", video);
        json.add("mimetype", content.get("mimetype"));
        json.add("description", content.get("description"));
        JsonObject text = new JsonObject();
        text.add("plain", content.get("description"));
        text.add("rich", content.get("description"));
        json.add("text", text);
        json.addProperty("created", FeedApi.seconds(content));
        json.addProperty("modified", FeedApi.seconds(content));
        JsonObject albumSummary = new JsonObject();
        albumSummary.add("id", album.get("id"));
        albumSummary.add("name", album.get("name"));
        albumSummary.add("author", album.get("author").isJsonNull() ? JsonNull.INSTANCE : server.find("memberships", album.get("author").getAsInt()));
        albumSummary.add("group", album.get("group").isJsonNull() ? JsonNull.INSTANCE : group(server, album.get("group").getAsInt(), null));
        json.add("album", albumSummary);
        json.add("group", albumSummary.get("group"));
        json.add("author", content.get("author").isJsonNull() ? JsonNull.INSTANCE : server.find("memberships", content.get("author").getAsInt()));
        JsonObject thumbnails = new JsonObject();
        for (String size : new String[] {"xlarge", "xlarge_sq", "large", "large_sq", "medium", "mobile"}) {
            thumbnails.addProperty(size, url);
        }
        json.add("thumbnails", thumbnails);
        JsonObject urls = new JsonObject();
        urls.addProperty("original", video ? server.origin() + "/media/" + content.get("file").getAsString() + ".mp4" : url);
        if (video) {
            urls.addProperty("hls", server.origin() + "/media/" + content.get("file").getAsString() + ".m3u8");
        }
        json.add("urls", urls);
        JsonArray likers = content.getAsJsonArray("likes");
        JsonObject likes = new JsonObject();
        likes.addProperty("count", likers.size());
        likes.addProperty("membership_likes", viewer != null && FeedApi.contains(likers, viewer.get("id").getAsInt()));
        json.add("likes", likes);
        JsonObject shares = new JsonObject();
        // The share count stays fixed at 0 even after the share route adds posts that name this
        // item, whereas a server that tracks shares would count them.
        shares.addProperty("count", 0);
        json.add("shares", shares);

        List<JsonObject> all = commentsOf(server, content.get("id").getAsInt());
        int from = Math.max(0, all.size() - commentLimit);
        if (focus != null && FeedApi.indexOf(all, focus) >= 0) {
            from = Math.max(0, Math.min(FeedApi.indexOf(all, focus) - commentLimit / 2, all.size() - commentLimit));
        }
        int to = Math.min(all.size(), from + commentLimit);
        JsonObject comments = new JsonObject();
        comments.addProperty("count", all.size());
        JsonArray data = new JsonArray();
        for (JsonObject comment : all.subList(from, to)) {
            data.add(commentJson(server, comment, viewer));
        }
        comments.add("data", data);
        comments.add("paginator", commentPaginator(from > 0, to < all.size()));
        json.add("comments", comments);
        return json;
    }

    /** A comment as the app's ContentComment reads it. */
    private static JsonObject commentJson(ApiServer server, JsonObject comment, JsonObject viewer) {
        int viewerId = viewer == null ? -1 : viewer.get("id").getAsInt();
        JsonObject json = new JsonObject();
        json.add("id", comment.get("id"));
        json.addProperty("content_type", "comment");
        json.addProperty("timestamp", FeedApi.seconds(comment));
        json.add("datetime", FeedApi.datetime(comment.get("created").getAsString()));
        json.add("author", server.find("memberships", comment.get("author").getAsInt()));
        JsonObject text = new JsonObject();
        text.add("plain", comment.get("text"));
        text.add("rich", comment.get("text"));
        json.add("text", text);
        json.addProperty("is_edited", comment.getAsJsonArray("history").size() > 0);
        json.addProperty("is_historical", false);
        json.addProperty("can_delete", comment.get("author").getAsInt() == viewerId);
        JsonObject likes = new JsonObject();
        likes.addProperty("count", comment.getAsJsonArray("likes").size());
        likes.addProperty("membership_likes", FeedApi.contains(comment.getAsJsonArray("likes"), viewerId));
        json.add("likes", likes);
        return json;
    }

    private static JsonObject commentPaginator(boolean hasPrevious, boolean hasNext) {
        JsonObject paginator = new JsonObject();
        paginator.addProperty("has_previous", hasPrevious);
        paginator.addProperty("has_next", hasNext);
        // The comment paginator always answers num_pages 1, whatever the count and limit; only
        // has_previous and has_next follow the page actually cut.
        paginator.addProperty("num_pages", 1);
        return paginator;
    }

    /** A group as GroupsApi answers it to the viewer (none: without the viewer's standing), or just its id. */
    private static JsonElement group(ApiServer server, int id, JsonObject viewer) {
        JsonObject stored = server.state().has("groups") ? server.find("groups", id) : null;
        if (stored != null) {
            return GroupsApi.group(server, stored, viewer);
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("display_name", "");
        return group;
    }

    private static JsonObject coverPhoto(String url, boolean setMobile) {
        JsonObject image = new JsonObject();
        image.addProperty("universal", url);
        JsonObject cover = new JsonObject();
        cover.add("image", image);
        cover.addProperty("set_mobile", setMobile);
        return cover;
    }

    /** The page of data that limit and page ask for, with a paginator, as BasePaginatedResponse reads it. */
    private static JsonObject page(ApiServer.Call call, JsonArray all) {
        int limit = call.param("limit") == null ? 20 : Integer.parseInt(call.param("limit"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            data.add(all.get(i));
        }
        JsonObject paginator = new JsonObject();
        paginator.addProperty("num_pages", Math.max(1, (all.size() + limit - 1) / limit));
        paginator.addProperty("page_num", page);
        paginator.addProperty("count", all.size());
        paginator.addProperty("limit", limit);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator);
        return body;
    }

    private static List<JsonObject> contentsOf(ApiServer server, int album) {
        List<JsonObject> contents = new ArrayList<>();
        for (JsonElement element : server.list("album_items")) {
            if (element.getAsJsonObject().has("album") && element.getAsJsonObject().get("album").getAsInt() == album) {
                contents.add(element.getAsJsonObject());
            }
        }
        contents.sort(Comparator.comparingLong(FeedApi::seconds));
        return contents;
    }

    private static List<JsonObject> commentsOf(ApiServer server, int content) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement element : server.list("album_comments")) {
            if (element.getAsJsonObject().get("content").getAsInt() == content) {
                comments.add(element.getAsJsonObject());
            }
        }
        comments.sort(Comparator.comparingLong(FeedApi::seconds));
        return comments;
    }

    private static JsonArray members(ApiServer server, JsonArray ids) {
        JsonArray members = new JsonArray();
        for (JsonElement id : ids) {
            members.add(server.find("memberships", id.getAsInt()));
        }
        return members;
    }

    private static List<JsonElement> listOf(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    private static JsonObject count(int count) {
        JsonObject json = new JsonObject();
        json.addProperty("count", count);
        return json;
    }

    private static void remove(JsonArray ids, int id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsInt() == id) {
                ids.remove(i);
                return;
            }
        }
    }

    private static boolean hasPair(JsonArray pairs, int first, int second) {
        for (JsonElement pair : pairs) {
            if (pair.getAsJsonArray().get(0).getAsInt() == first && pair.getAsJsonArray().get(1).getAsInt() == second) {
                return true;
            }
        }
        return false;
    }

    private static void removePair(JsonArray pairs, int first, int second) {
        for (int i = 0; i < pairs.size(); i++) {
            if (pairs.get(i).getAsJsonArray().get(0).getAsInt() == first && pairs.get(i).getAsJsonArray().get(1).getAsInt() == second) {
                pairs.remove(i);
                return;
            }
        }
    }

    /** A member, or a guest of a public community. */
    private static boolean canRead(ApiServer server, ApiServer.Call call) {
        return server.member(call) != null || server.state().getAsJsonObject("community").get("is_public").getAsBoolean();
    }

    private static ApiServer.Reply fieldError(String field, String message) {
        JsonObject body = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject errors = new JsonObject();
        errors.add(field, messages);
        body.add("errors", errors);
        return new ApiServer.Reply(400, body);
    }

    private static ApiServer.Reply notFound() {
        return ApiServer.error(404, "not_found", "Not found.");
    }

    private static ApiServer.Reply unauthenticated() {
        return ApiServer.error(401, "not_authenticated", "Sign in first.");
    }
}
