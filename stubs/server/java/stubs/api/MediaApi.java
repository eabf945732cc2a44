/* Part of the API server stand-in: albums, media, drive, profiles, the community and brand profiles, the directory and search. */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MediaApi {
    private MediaApi() {
    }

    static void register(ApiServer server) {
        server.seed("media.json");
        // Added for the post composer (the feed's jobs): uploads that a post then attaches, and the personal drive to pick a file from.
        server.route("POST", "(community/)?albums/contents/create/", call -> upload(server, call));
        server.route("GET", "filebrowser/files/home/", call -> homeFiles(server, call));
        // Added for the feed's tag detail, reached through search: the overview counts the tags that match.
        server.route("GET", "search/", call -> search(server, call));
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
        content.addProperty("mimetype", "image/jpeg");
        content.addProperty("image", server.origin() + "/media/upload-" + id + ".png");
        server.list("album_contents").add(content);
        JsonArray ids = new JsonArray();
        ids.add(String.valueOf(id));
        return new ApiServer.Reply(200, ids);
    }

    /** The overview of a search: each type with results and how many (here the tags only). */
    private static ApiServer.Reply search(ApiServer server, ApiServer.Call call) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        JsonArray types = new JsonArray();
        int tags = FeedApi.matchingTags(server, call.param("q")).size();
        if (tags > 0) {
            JsonObject type = new JsonObject();
            type.addProperty("type", "tags");
            type.addProperty("count", tags);
            types.add(type);
        }
        return new ApiServer.Reply(200, types);
    }

    /** The caller's own drive: the files and folders in "folder_key" (none: its top). */
    private static ApiServer.Reply homeFiles(ApiServer server, ApiServer.Call call) {
        JsonObject member = server.member(call);
        if (member == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        int folder = call.param("folder_key") == null ? -1 : Integer.parseInt(call.param("folder_key"));
        JsonArray files = new JsonArray();
        for (JsonElement item : server.list("files")) {
            JsonObject file = item.getAsJsonObject();
            if (file.get("owner").getAsInt() == member.get("id").getAsInt() && file.get("parent").getAsInt() == folder) {
                files.add(file);
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", files);
        body.add("path", new JsonArray());
        return new ApiServer.Reply(200, body);
    }
}
