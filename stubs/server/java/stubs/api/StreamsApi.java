/* Part of the API server stand-in: streams and their chat socket, and the store.
 * Streams are kept with their author's membership id (null for the community's own and a group's
 * own) and, for a group's stream, the group as the API shows it; a published one also with its
 * target; markers, stream settings per target and listings beside them. The chat lives on the
 * realtime host's /stream namespace, one room per stream key. A stream goes live when its target's
 * ingest URL is published to (publish()) and leaves the air when that ends (unpublish()): the
 * server's ingest listener stands in for the media server that receives the broadcaster's camera,
 * one connection a broadcast, whose first line is the URL. */
package stubs.api;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class StreamsApi {
    private static final ObjectMapper JSON = new ObjectMapper();

    private StreamsApi() {
    }

    static void register(ApiServer server) {
        server.seed("streams.json");

        // Lists: the community's and members' streams, a group's, a member's.
        server.route("GET", "streams/", call -> list(server, call, s -> s.get("group").isJsonNull()));
        server.route("GET", "groups/(\\d+)/streams/", call -> list(server, call, s -> groupId(s) == id(call, 1)));
        server.route("GET", "account/memberships/(\\d+)/streams/", call -> list(server, call,
                s -> !s.get("author").isJsonNull() && s.get("author").getAsInt() == id(call, 1)));
        server.route("GET", "streams/search/", call -> search(server, call));

        // One stream, by each of its three paths.
        server.route("GET", "(?:community/)?streams/(\\d+)/", call -> withStream(server, call, 1, -1, s -> new ApiServer.Reply(200, stream(server, s))));
        server.route("GET", "groups/(\\d+)/streams/(\\d+)/", call -> withStream(server, call, 2, 1, s -> new ApiServer.Reply(200, stream(server, s))));
        server.route("POST", "(?:groups/\\d+/)?statistics/track/streams/(\\d+)/", call -> track(server, call));

        server.route("GET", "(?:community/)?streams/(\\d+)/viewers/", call -> withStream(server, call, 1, -1, s -> viewers(server, call, s)));
        server.route("GET", "groups/(\\d+)/streams/(\\d+)/viewers/", call -> withStream(server, call, 2, 1, s -> viewers(server, call, s)));

        server.route("POST", "(?:community/)?streams/(\\d+)/delete/", call -> withStream(server, call, 1, -1, s -> delete(server, call, s)));
        server.route("POST", "groups/(\\d+)/streams/(\\d+)/delete/", call -> withStream(server, call, 2, 1, s -> delete(server, call, s)));
        server.route("POST", "(?:community/)?streams/(\\d+)/terminate/", call -> withStream(server, call, 1, -1, s -> terminate(server, call, s)));
        server.route("POST", "groups/(\\d+)/streams/(\\d+)/terminate/", call -> withStream(server, call, 2, 1, s -> terminate(server, call, s)));
        server.route("POST", "flags/streams/(\\d+)/create/", call -> withStream(server, call, 1, -1, s -> flag(server, call, s)));
        server.route("POST", "groups/(\\d+)/flags/streams/(\\d+)/create/", call -> withStream(server, call, 2, 1, s -> flag(server, call, s)));

        // Markers of a recorded stream.
        server.route("GET", "(?:community/)?streams/(\\d+)/markers/", call -> withStream(server, call, 1, -1, s -> markers(server, call, s)));
        server.route("GET", "groups/(\\d+)/streams/(\\d+)/markers/", call -> withStream(server, call, 2, 1, s -> markers(server, call, s)));
        server.route("POST", "(?:community/)?streams/(\\d+)/markers/(\\d+)/(edit|delete)/", call -> withStream(server, call, 1, -1,
                s -> marker(server, call, s, id(call, 2), call.group(3))));
        server.route("POST", "groups/(\\d+)/streams/(\\d+)/markers/(\\d+)/(edit|delete)/", call -> withStream(server, call, 2, 1,
                s -> marker(server, call, s, id(call, 3), call.group(4))));

        // The broadcaster's default settings for each target; its categories are the community's
        // (GroupsApi answers community/categories/).
        server.route("GET", "settings/streams/dashboard/update/", call -> settings(server, call, "member", -1));
        server.route("POST", "settings/streams/dashboard/update/", call -> settings(server, call, "member", -1));
        server.route("GET", "community/settings/streams/dashboard/update/", call -> settings(server, call, "community", -1));
        server.route("POST", "community/settings/streams/dashboard/update/", call -> settings(server, call, "community", -1));
        server.route("GET", "groups/(\\d+)/settings/streams/dashboard/update/", call -> settings(server, call, "group", id(call, 1)));
        server.route("POST", "groups/(\\d+)/settings/streams/dashboard/update/", call -> settings(server, call, "group", id(call, 1)));
        server.route("GET", "groups/(\\d+)/membership/settings/streams/dashboard/update/", call -> settings(server, call, "group member", id(call, 1)));
        server.route("POST", "groups/(\\d+)/membership/settings/streams/dashboard/update/", call -> settings(server, call, "group member", id(call, 1)));

        // The store: listings, their categories, one listing, a member's listings.
        server.route("GET", "store/", call -> store(server, call, l -> true));
        server.route("GET", "account/memberships/(\\d+)/store/", call -> store(server, call,
                l -> !l.get("author").isJsonNull() && l.get("author").getAsInt() == id(call, 1)));
        server.route("GET", "community/listings/categories/", call -> server.member(call) == null
                ? ApiServer.error(401, "not_authenticated", "Sign in first.")
                : new ApiServer.Reply(200, server.list("store_categories")));
        server.route("GET", "store/(\\d+)/", call -> listing(server, call, false));
        server.route("GET", "community/listings/(\\d+)/", call -> listing(server, call, true));

        SocketIONamespace chat = server.sockets.namespace("/stream");
        chat.addEventListener("post connect", Map.class, (client, data, ack) -> postConnect(server, client, data));
        chat.addEventListener("new message", Map.class, (client, data, ack) -> newMessage(server, client, data));
        chat.addDisconnectListener(client -> leave(server, client));

        Thread media = new Thread(() -> {
            while (true) {
                try {
                    Socket camera = server.ingest.accept();
                    new Thread(() -> broadcast(server, camera), "ingest").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "media server");
        media.setDaemon(true);
        media.start();
    }

    // region Streams

    private static ApiServer.Reply list(ApiServer server, ApiServer.Call call, Predicate<JsonObject> filter) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (!FeedApi.can(server, call, "read_streams")) {
            return ApiServer.error(403, "permission_denied", "You can't see streams.");
        }
        List<JsonObject> streams = new ArrayList<>();
        for (JsonElement item : server.list("streams")) {
            if (filter.test(item.getAsJsonObject())) {
                streams.add(item.getAsJsonObject());
            }
        }
        streams.sort(Comparator.comparing((JsonObject s) -> s.get("created").getAsString()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject s : streams) {
            data.add(stream(server, s));
        }
        return new ApiServer.Reply(200, page(data, call, 20));
    }

    /** The live streams a broadcaster looks for once publishing: its own, the community's or a group's. */
    private static ApiServer.Reply search(ApiServer server, ApiServer.Call call) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        String filter = String.valueOf(call.param("filters"));
        int groupId = call.param("group_id") == null ? -1 : Integer.parseInt(call.param("group_id"));
        int memberId = call.param("membership_id") == null ? -1 : Integer.parseInt(call.param("membership_id"));
        JsonArray data = new JsonArray();
        for (JsonElement item : server.list("streams")) {
            JsonObject s = item.getAsJsonObject();
            boolean match;
            switch (filter) {
                case "community":
                    match = s.get("author").isJsonNull() && s.get("group").isJsonNull();
                    break;
                case "group":
                    match = groupId(s) == groupId;
                    break;
                case "live":
                    match = !s.get("author").isJsonNull() && s.get("author").getAsInt() == memberId && groupId(s) == groupId;
                    break;
                default:
                    return ApiServer.error(400, "invalid_filter", "Unknown filter " + filter + ".");
            }
            if (match && s.get("is_online").getAsBoolean()) {
                data.add(stream(server, s));
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new ApiServer.Reply(200, body);
    }

    /** Answers with the stream that the path names, checking the caller and a group path's group. */
    private static ApiServer.Reply withStream(ApiServer server, ApiServer.Call call, int streamGroup, int groupGroup,
                                              java.util.function.Function<JsonObject, ApiServer.Reply> then) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        JsonObject stored = server.find("streams", id(call, streamGroup));
        if (stored == null || (groupGroup > 0 && groupId(stored) != id(call, groupGroup))) {
            return ApiServer.error(404, "not_found", "No such stream.");
        }
        return then.apply(stored);
    }

    private static ApiServer.Reply track(ApiServer server, ApiServer.Call call) {
        JsonObject stored = server.find("streams", id(call, 1));
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (stored == null || !"open".equals(call.param("action"))) {
            return ApiServer.error(400, "invalid", "Unknown stream or action.");
        }
        stored.addProperty("views", stored.get("views").getAsInt() + 1);
        return new ApiServer.Reply(200, new JsonObject());
    }

    private static ApiServer.Reply viewers(ApiServer server, ApiServer.Call call, JsonObject stored) {
        JsonArray data = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("viewers")) {
            data.add(server.find("memberships", id.getAsInt()));
        }
        return new ApiServer.Reply(200, page(data, call, 20));
    }

    private static ApiServer.Reply delete(ApiServer server, ApiServer.Call call, JsonObject stored) {
        if (!isOwnerOrAdmin(server, call, stored)) {
            return ApiServer.error(403, "permission_denied", "You can't delete this stream.");
        }
        if (stored.get("is_online").getAsBoolean()) {
            return ApiServer.error(400, "stream_live", "A live stream can't be deleted.");
        }
        server.list("streams").remove(stored);
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** Ends another member's live stream: the viewers and the broadcaster get a terminate message. */
    private static ApiServer.Reply terminate(ApiServer server, ApiServer.Call call, JsonObject stored) {
        if (!FeedApi.can(server, call, "write_admin_flags")) {
            return ApiServer.error(403, "permission_denied", "You can't end this stream.");
        }
        if (!stored.get("is_online").getAsBoolean()) {
            return ApiServer.error(400, "stream_not_live", "The stream has already ended.");
        }
        end(server, stored, "This stream was ended by the community's moderators.");
        stored.addProperty("terminated", true);
        return new ApiServer.Reply(200, stream(server, stored));
    }

    private static ApiServer.Reply flag(ApiServer server, ApiServer.Call call, JsonObject stored) {
        if (!FeedApi.can(server, call, "write_flagged_content")) {
            return ApiServer.error(403, "permission_denied", "You can't report content.");
        }
        JsonObject flag = new JsonObject();
        flag.addProperty("membership", server.member(call).get("id").getAsInt());
        stored.getAsJsonArray("flags").add(flag);
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** A stored stream as the app's Stream model reads it. */
    static JsonObject stream(ApiServer server, JsonObject stored) {
        JsonObject s = new JsonObject();
        s.addProperty("id", stored.get("id").getAsInt());
        s.addProperty("content_type", "stream");
        s.addProperty("media_type", "stream");
        for (String field : new String[] {"title", "description", "key"}) {
            s.add(field, stored.get(field));
        }
        for (String flag : new String[] {"is_online", "is_chat_enabled", "keep_recording", "terminated"}) {
            s.add(flag, stored.get(flag));
        }
        s.add("duration", stored.get("duration"));
        s.add("author", stored.get("author").isJsonNull() ? JsonNull.INSTANCE : server.find("memberships", stored.get("author").getAsInt()));
        s.add("group", stored.get("group"));
        s.add("category", stored.get("category").isJsonNull() ? JsonNull.INSTANCE : server.find("group_categories", stored.get("category").getAsInt()));
        JsonObject thumbnails = new JsonObject();
        for (String size : new String[] {"large", "large_cropped", "medium_sq"}) {
            thumbnails.add(size, stored.get("thumbnail"));
        }
        s.add("thumbnails", thumbnails);
        s.add("datetime", FeedApi.datetime(stored.get("created").getAsString()));
        JsonObject viewers = new JsonObject();
        viewers.addProperty("count", stored.getAsJsonArray("viewers").size());
        JsonObject unique = new JsonObject();
        unique.addProperty("count", stored.get("views").getAsInt());
        viewers.add("unique", unique);
        s.add("viewers", viewers);
        JsonObject urls = new JsonObject();
        if (stored.get("is_online").getAsBoolean()) {
            JsonObject live = new JsonObject();
            live.add("hls", stored.get("live_hls"));
            urls.add("live", live);
        }
        if (!stored.get("recorded_hls").isJsonNull()) {
            JsonObject recorded = new JsonObject();
            recorded.add("hls", stored.get("recorded_hls"));
            urls.add("recorded", recorded);
        }
        s.add("urls", urls);
        return s;
    }

    /**
     * The stream leaves the air: everyone on it is told why, its viewers go, and a kept recording
     * becomes its recorded URL.
     */
    private static void end(ApiServer server, JsonObject stored, String reason) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "terminate");
        message.addProperty("title", "Stream ended");
        message.addProperty("text", reason);
        message.addProperty("timestamp", Instant.now().getEpochSecond());
        emitMessage(server, stored, message);
        stored.addProperty("is_online", false);
        stored.add("viewers", new JsonArray());
        stored.addProperty("duration", Instant.parse(stored.get("created").getAsString()).until(Instant.now(), ChronoUnit.SECONDS));
        if (stored.get("keep_recording").getAsBoolean()) {
            stored.addProperty("recorded_hls", server.origin() + "/hls/" + stored.get("key").getAsString() + "/index.m3u8");
        }
        stored.add("live_hls", JsonNull.INSTANCE);
    }

    /** One camera's connection to the media server: live from its first line, the ingest URL, until it closes. */
    private static void broadcast(ApiServer server, Socket camera) {
        try (Socket connection = camera) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String url = in.readLine();
            if (url != null) {
                publish(server, url);
                try {
                    while (in.read() != -1) {
                        // What the camera sends is the stream; the stand-in keeps none of it.
                    }
                } finally {
                    unpublish(server, url);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // A dropped connection has ended its stream; an unknown ingest URL is refused.
        }
    }

    /**
     * The media server's side of a broadcast: a camera has started publishing to the ingest URL
     * (with or without the "/%s" the broadcaster appends). The URL names the target; the stream
     * goes live with that target's saved settings. Returns the new stream as the API shows it.
     */
    public static JsonObject publish(ApiServer server, String url) {
        synchronized (server) {
            String target = publisher(server, url);
            JsonElement author = target.startsWith("member:") ? new JsonPrimitive(Integer.parseInt(target.substring(7))) : JsonNull.INSTANCE;
            JsonElement group = target.startsWith("group:")
                    ? GroupsApi.group(server, server.find("groups", Integer.parseInt(target.substring(6))), null) : JsonNull.INSTANCE;
            JsonObject settings = settingsFor(server, target);
            JsonObject stored = new JsonObject();
            stored.addProperty("id", server.nextId("streams"));
            stored.add("author", author);
            stored.add("group", group);
            stored.addProperty("target", target);
            stored.add("title", settings.get("title"));
            stored.add("description", settings.get("description"));
            String key = "stream-" + UUID.randomUUID();
            stored.addProperty("key", key);
            stored.addProperty("is_online", true);
            stored.add("is_chat_enabled", settings.get("is_chat_enabled"));
            stored.add("keep_recording", settings.get("keep_recording"));
            stored.addProperty("terminated", false);
            stored.add("category", settings.get("category"));
            stored.addProperty("created", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            stored.addProperty("duration", 0);
            stored.add("viewers", new JsonArray());
            stored.addProperty("views", 0);
            stored.addProperty("live_hls", server.origin() + "/hls/" + key + "/index.m3u8");
            stored.add("recorded_hls", JsonNull.INSTANCE);
            stored.addProperty("thumbnail", server.origin() + "/media/" + key + ".png");
            stored.add("chat", new JsonArray());
            stored.add("flags", new JsonArray());
            server.list("streams").add(stored);
            return stream(server, stored);
        }
    }

    /** The media server's side of the end of a broadcast: the camera stopped publishing to the ingest URL. */
    public static void unpublish(ApiServer server, String url) {
        synchronized (server) {
            String target = publisher(server, url);
            for (JsonElement item : server.list("streams")) {
                JsonObject stored = item.getAsJsonObject();
                if (stored.get("is_online").getAsBoolean() && new JsonPrimitive(target).equals(stored.get("target"))) {
                    end(server, stored, "The broadcaster has ended this stream.");
                }
            }
        }
    }

    /** Whose ingest URL this is, as the settings name their target: "member:<id>", "group:<id>" or "community". */
    private static String publisher(ApiServer server, String url) {
        String base = url.replaceFirst("/%s$", "");
        for (String kind : new String[] {"member", "group"}) {
            for (JsonElement item : server.list(kind.equals("member") ? "memberships" : "groups")) {
                JsonObject stream = item.getAsJsonObject().getAsJsonObject("stream");
                if (stream != null && stream.has("url") && base.equals(stream.get("url").getAsString())) {
                    return kind + ":" + item.getAsJsonObject().get("id").getAsInt();
                }
            }
        }
        if (base.equals(server.state().getAsJsonObject("community").getAsJsonObject("stream").get("url").getAsString())) {
            return "community";
        }
        throw new IllegalArgumentException("No stream target publishes to " + url);
    }

    // endregion

    // region Markers

    private static ApiServer.Reply markers(ApiServer server, ApiServer.Call call, JsonObject stored) {
        JsonArray data = new JsonArray();
        for (JsonElement item : server.list("stream_markers")) {
            if (item.getAsJsonObject().get("stream").getAsInt() == stored.get("id").getAsInt()) {
                data.add(marker(item.getAsJsonObject()));
            }
        }
        return new ApiServer.Reply(200, page(data, call, 10));
    }

    private static ApiServer.Reply marker(ApiServer server, ApiServer.Call call, JsonObject stored, int markerId, String action) {
        JsonObject marker = server.find("stream_markers", markerId);
        if (marker == null || marker.get("stream").getAsInt() != stored.get("id").getAsInt()) {
            return ApiServer.error(404, "not_found", "No such marker.");
        }
        if (!isOwnerOrAdmin(server, call, stored)) {
            return ApiServer.error(403, "permission_denied", "You can't change this stream's markers.");
        }
        if (action.equals("delete")) {
            server.list("stream_markers").remove(marker);
            return new ApiServer.Reply(200, new JsonObject());
        }
        String title = call.param("title") == null ? "" : call.param("title").trim();
        if (title.isEmpty()) {
            return ApiServer.error(400, "title", "A marker needs a title.");
        }
        marker.addProperty("title", title);
        marker.addProperty("description", call.param("description") == null ? "" : call.param("description").trim());
        return new ApiServer.Reply(200, marker(marker));
    }

    /** The streams and markers whose title or description holds the query, as the search's
     * "type" filter picks them: "full" streams only, "markers" only, or both; of the streams
     * (a marker's own stream) that the filter keeps. */
    static JsonArray matching(ApiServer server, String query, String type, Predicate<JsonObject> filter) {
        String q = query.toLowerCase(java.util.Locale.ROOT);
        Predicate<JsonObject> matches = item -> (item.get("title").getAsString() + " " + item.get("description").getAsString())
                .toLowerCase(java.util.Locale.ROOT).contains(q);
        JsonArray data = new JsonArray();
        if (!"markers".equals(type)) {
            for (JsonElement item : server.list("streams")) {
                if (matches.test(item.getAsJsonObject()) && filter.test(item.getAsJsonObject())) {
                    data.add(stream(server, item.getAsJsonObject()));
                }
            }
        }
        if (!"full".equals(type)) {
            for (JsonElement item : server.list("stream_markers")) {
                JsonObject stream = server.find("streams", item.getAsJsonObject().get("stream").getAsInt());
                if (matches.test(item.getAsJsonObject()) && stream != null && filter.test(stream)) {
                    data.add(marker(item.getAsJsonObject()));
                }
            }
        }
        return data;
    }

    private static JsonObject marker(JsonObject stored) {
        JsonObject marker = new JsonObject();
        marker.add("id", stored.get("id"));
        marker.addProperty("content_type", "stream_marker");
        marker.add("title", stored.get("title"));
        marker.add("description", stored.get("description"));
        marker.add("start_time", stored.get("start_time"));
        return marker;
    }

    // endregion

    // region Settings

    /** GET answers the target's saved defaults as StreamOptions; POST saves the form the broadcaster sends. */
    private static ApiServer.Reply settings(ApiServer server, ApiServer.Call call, String kind, int groupId) {
        JsonObject member = server.member(call);
        if (member == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        String target;
        switch (kind) {
            case "community":
                if (!FeedApi.can(server, call, "write_admin_streams")) {
                    return ApiServer.error(403, "permission_denied", "Only the community's admins stream as the community.");
                }
                target = "community";
                break;
            case "group":
                target = "group:" + groupId;
                break;
            case "group member":
                target = "group:" + groupId + ":member:" + member.get("id").getAsInt();
                break;
            default:
                if (!FeedApi.can(server, call, "write_streams")) {
                    return ApiServer.error(403, "permission_denied", "You can't stream.");
                }
                target = "member:" + member.get("id").getAsInt();
        }
        JsonObject settings = settingsFor(server, target);
        if (call.method.equals("POST")) {
            JsonObject category = null;
            if (call.param("category") != null && !call.param("category").isEmpty()) {
                category = server.find("group_categories", (int) Double.parseDouble(call.param("category")));
                if (category == null) {
                    return ApiServer.error(400, "category", "Choose one of the community's categories.");
                }
            }
            settings.addProperty("title", call.param("title") == null ? "" : call.param("title").trim());
            settings.addProperty("description", call.param("description") == null ? "" : call.param("description").trim());
            for (String flag : new String[] {"is_chat_enabled", "keep_recording", "post_to_feed"}) {
                settings.addProperty(flag, "on".equals(call.param(flag)));
            }
            settings.add("category", category == null ? JsonNull.INSTANCE : category.get("id"));
            if (!server.list("stream_settings").contains(settings)) {
                server.list("stream_settings").add(settings);
            }
        }
        JsonObject options = new JsonObject();
        for (String field : new String[] {"title", "description", "is_chat_enabled", "keep_recording", "post_to_feed"}) {
            options.add(field, settings.get(field));
        }
        options.add("category", settings.get("category").isJsonNull() ? JsonNull.INSTANCE
                : server.find("group_categories", settings.get("category").getAsInt()));
        return new ApiServer.Reply(200, options);
    }

    /** The saved settings of a target, or fresh defaults (not yet saved). */
    private static JsonObject settingsFor(ApiServer server, String target) {
        for (JsonElement item : server.list("stream_settings")) {
            if (item.getAsJsonObject().get("target").getAsString().equals(target)) {
                return item.getAsJsonObject();
            }
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("target", target);
        settings.addProperty("title", "");
        settings.addProperty("description", "");
        settings.addProperty("is_chat_enabled", true);
        settings.addProperty("keep_recording", true);
        settings.addProperty("post_to_feed", false);
        settings.add("category", JsonNull.INSTANCE);
        return settings;
    }

    // endregion

    // region Chat socket

    /** A socket names its stream by key and its member by session; viewers are counted and told the count. */
    private static void postConnect(ApiServer server, SocketIOClient client, Map<?, ?> data) {
        synchronized (server) {
            JsonObject stored = null;
            for (JsonElement item : server.list("streams")) {
                if (item.getAsJsonObject().get("key").getAsString().equals(String.valueOf(data.get("stream_key")))) {
                    stored = item.getAsJsonObject();
                }
            }
            if (stored == null || !stored.get("is_online").getAsBoolean()) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 404);
                error.addProperty("is_fatal", true);
                JsonObject body = new JsonObject();
                body.add("error", error);
                client.sendEvent("stream error", map(body));
                return;
            }
            JsonObject member = null;
            String email = server.sessions.get(String.valueOf(data.get("dalrador_session_key")));
            for (JsonElement account : server.list("accounts")) {
                if (account.getAsJsonObject().get("email").getAsString().equals(email)) {
                    member = server.find("memberships", account.getAsJsonObject().get("membership").getAsInt());
                }
            }
            String room = room(stored);
            client.joinRoom(room);
            client.set("stream", stored.get("key").getAsString());
            if (member != null) {
                client.set("member", member.get("id").getAsInt());
                JsonArray viewers = stored.getAsJsonArray("viewers");
                boolean isAuthor = !stored.get("author").isJsonNull() && stored.get("author").getAsInt() == member.get("id").getAsInt();
                if (!isAuthor && !viewers.contains(member.get("id"))) {
                    viewers.add(member.get("id"));
                }
            }
            client.sendEvent("post connect", map(new JsonObject()));
            emitViewers(server, stored);
        }
    }

    /** A chat message from a signed-in member who may chat, to everyone on the stream. */
    private static void newMessage(ApiServer server, SocketIOClient client, Map<?, ?> data) {
        synchronized (server) {
            String key = client.get("stream");
            Integer memberId = client.get("member");
            String text = data.get("text") == null ? "" : String.valueOf(data.get("text")).trim();
            JsonObject stored = null;
            for (JsonElement item : server.list("streams")) {
                if (item.getAsJsonObject().get("key").getAsString().equals(key)) {
                    stored = item.getAsJsonObject();
                }
            }
            if (stored == null || memberId == null || text.isEmpty()) {
                return;
            }
            JsonObject account = null;
            for (JsonElement item : server.list("accounts")) {
                JsonElement membership = item.getAsJsonObject().get("membership");
                if (!membership.isJsonNull() && membership.getAsInt() == memberId) {
                    account = item.getAsJsonObject();
                }
            }
            JsonObject permissions = server.state().getAsJsonObject("permissions").getAsJsonObject(account.get("permissions").getAsString());
            if (!stored.get("is_online").getAsBoolean() || !stored.get("is_chat_enabled").getAsBoolean()
                    || !permissions.get("write_streams_chat").getAsBoolean()) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 403);
                error.addProperty("is_fatal", false);
                JsonObject body = new JsonObject();
                body.add("error", error);
                client.sendEvent("stream error", map(body));
                return;
            }
            JsonObject member = server.find("memberships", memberId);
            JsonObject author = new JsonObject();
            author.add("id", member.get("id"));
            author.add("display_name", member.get("display_name"));
            JsonObject avatar = new JsonObject();
            avatar.add("small", member.getAsJsonObject("avatar").get("small"));
            author.add("avatar", avatar);
            JsonObject message = new JsonObject();
            message.addProperty("type", "message");
            message.addProperty("title", "");
            message.addProperty("text", text);
            message.addProperty("timestamp", Instant.now().getEpochSecond());
            message.add("author", author);
            emitMessage(server, stored, message);
        }
    }

    private static void leave(ApiServer server, SocketIOClient client) {
        synchronized (server) {
            String key = client.get("stream");
            Integer memberId = client.get("member");
            if (key == null || memberId == null || server.list("streams") == null) {
                return;
            }
            for (JsonElement item : server.list("streams")) {
                JsonObject stored = item.getAsJsonObject();
                if (stored.get("key").getAsString().equals(key)) {
                    for (SocketIOClient other : server.sockets.namespace("/stream").getRoomOperations(room(stored)).getClients()) {
                        if (other != client && memberId.equals(other.get("member"))) {
                            return;
                        }
                    }
                    stored.getAsJsonArray("viewers").remove(new JsonPrimitive(memberId));
                    emitViewers(server, stored);
                }
            }
        }
    }

    private static void emitMessage(ApiServer server, JsonObject stored, JsonObject message) {
        stored.getAsJsonArray("chat").add(message);
        JsonObject wrapped = new JsonObject();
        wrapped.add("message", message);
        JsonArray data = new JsonArray();
        data.add(wrapped);
        JsonObject body = new JsonObject();
        body.add("data", data);
        server.sockets.namespace("/stream").getRoomOperations(room(stored)).sendEvent("new message", map(body));
    }

    private static void emitViewers(ApiServer server, JsonObject stored) {
        JsonObject current = new JsonObject();
        current.addProperty("count", stored.getAsJsonArray("viewers").size());
        JsonObject viewers = new JsonObject();
        viewers.add("current", current);
        JsonObject body = new JsonObject();
        body.add("viewers", viewers);
        server.sockets.namespace("/stream").getRoomOperations(room(stored)).sendEvent("update viewers", map(body));
    }

    private static String room(JsonObject stored) {
        return "stream:" + stored.get("key").getAsString();
    }

    private static Map<?, ?> map(JsonObject json) {
        try {
            return JSON.readValue(json.toString(), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region Store

    private static ApiServer.Reply store(ApiServer server, ApiServer.Call call, Predicate<JsonObject> filter) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (!FeedApi.can(server, call, "read_listing")) {
            return ApiServer.error(403, "permission_denied", "You can't see the store.");
        }
        if (call.param("type") != null && !call.param("type").equals("listings")) {
            return new ApiServer.Reply(200, page(new JsonArray(), call, 20));
        }
        int category = call.param("category_id") == null ? -1 : Integer.parseInt(call.param("category_id"));
        List<JsonObject> listings = new ArrayList<>();
        for (JsonElement item : server.list("listings")) {
            JsonObject listing = item.getAsJsonObject();
            if (listing.get("is_active").getAsBoolean() && filter.test(listing)
                    && (category == -1 || listing.get("category").getAsInt() == category)) {
                listings.add(listing);
            }
        }
        listings.sort(Comparator.comparing((JsonObject l) -> l.get("created").getAsString()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject listing : listings) {
            data.add(listing(server, listing));
        }
        return new ApiServer.Reply(200, page(data, call, 20));
    }

    private static ApiServer.Reply listing(ApiServer server, ApiServer.Call call, boolean community) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        JsonObject stored = server.find("listings", id(call, 1));
        if (stored == null || !stored.get("is_active").getAsBoolean() || community != stored.get("author").isJsonNull()) {
            return ApiServer.error(404, "not_found", "No such listing.");
        }
        return new ApiServer.Reply(200, listing(server, stored));
    }

    /** A stored listing as the app's StoreItem reads it. */
    private static JsonObject listing(ApiServer server, JsonObject stored) {
        JsonObject item = new JsonObject();
        for (String field : new String[] {"id", "name", "description", "price", "shipping_price", "quantity", "is_always_available", "is_active"}) {
            item.add(field, stored.get(field));
        }
        item.addProperty("total", Float.parseFloat(stored.get("price").getAsString()) + Float.parseFloat(stored.get("shipping_price").getAsString()));
        item.addProperty("posted_by_community", stored.get("author").isJsonNull());
        item.add("author", stored.get("author").isJsonNull() ? JsonNull.INSTANCE : server.find("memberships", stored.get("author").getAsInt()));
        item.addProperty("timestamp", Instant.parse(stored.get("created").getAsString()).getEpochSecond());
        item.add("datetime", FeedApi.datetime(stored.get("created").getAsString()));
        item.add("media", new JsonArray());
        return item;
    }

    // endregion


    // region Helpers

    private static int id(ApiServer.Call call, int group) {
        return Integer.parseInt(call.group(group));
    }

    private static int groupId(JsonObject stored) {
        return stored.get("group").isJsonNull() ? -1 : stored.getAsJsonObject("group").get("id").getAsInt();
    }

    /** The stream's author, or an admin of the community's streams. */
    private static boolean isOwnerOrAdmin(ApiServer server, ApiServer.Call call, JsonObject stored) {
        int me = server.member(call).get("id").getAsInt();
        return (!stored.get("author").isJsonNull() && stored.get("author").getAsInt() == me)
                || FeedApi.can(server, call, "write_admin_streams") || FeedApi.can(server, call, "write_admin_flags");
    }

    /** One page of the items (limit and page from the call) with its paginator. */
    private static JsonObject page(JsonArray items, ApiServer.Call call, int defaultLimit) {
        int limit = call.param("limit") == null ? defaultLimit : Integer.parseInt(call.param("limit"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            data.add(items.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator(items.size(), page, limit));
        return body;
    }

    private static JsonObject paginator(int count, int page, int limit) {
        JsonObject paginator = new JsonObject();
        paginator.addProperty("count", count);
        paginator.addProperty("page_num", page);
        paginator.addProperty("limit", limit);
        paginator.addProperty("num_pages", Math.max(1, (count + limit - 1) / limit));
        return paginator;
    }

    // endregion
}
