/* Part of the API server stand-in: messages, message threads, notifications and the messaging socket.
 * A thread keeps its participants' membership ids and the members who deleted it from their own
 * list; a message keeps its author, its time in milliseconds (as the app's Message reads it), its
 * text, the drive file sent with it and the members who have read it. A notification keeps the
 * member it is for, its group, and its content_data, in which membership ids stand for the
 * memberships. The /message namespace of the realtime host takes "post connect" with the app's
 * session key and then sends each member's new messages as "new message". */
package stubs.api;

import com.corundumstudio.socketio.SocketIONamespace;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class MessagesApi {
    private static final ObjectMapper JACKSON = new ObjectMapper();

    private MessagesApi() {
    }

    static void register(ApiServer server) {
        server.seed("messages.json");
        server.route("GET", "messages/threads/", call -> threads(server, call));
        server.route("GET", "messages/threads/([^/]+)/", call -> thread(server, call));
        server.route("POST", "messages/threads/messages/create/", call -> createMessage(server, call));
        server.route("POST", "messages/threads/([^/]+)/delete/", call -> deleteThread(server, call));
        server.route("POST", "messages/threads/([^/]+)/messages/([^/]+)/delete/", call -> deleteMessage(server, call));
        server.route("GET", "community/search/", call -> searchMembers(server, call));
        server.route("GET", "account/memberships/notifications/", call -> notifications(server, call, null));
        server.route("GET", "groups/([0-9]+)/notifications/", call -> notifications(server, call, Integer.valueOf(call.group(1))));
        server.route("POST", "account/memberships/notifications/read/", call -> readNotifications(server, call));

        SocketIONamespace socket = server.sockets.namespace("/message");
        socket.addEventListener("post connect", Map.class, (client, data, ack) -> {
            JsonObject member = memberOfSession(server, String.valueOf(data.get("dalrador_session_key")));
            if (member != null) {
                client.joinRoom(room(member.get("id").getAsInt()));
            }
            client.sendEvent("post connect", Map.of("connected", member != null));
        });
    }

    private static String room(int membership) {
        return "membership-" + membership;
    }

    private static JsonObject memberOfSession(ApiServer server, String session) {
        synchronized (server) {
            String email = server.sessions.get(session);
            for (JsonElement account : server.list("accounts")) {
                if (account.getAsJsonObject().get("email").getAsString().equals(email)) {
                    return server.find("memberships", account.getAsJsonObject().get("membership").getAsInt());
                }
            }
            return null;
        }
    }

    // Threads and messages

    private static ApiServer.Reply threads(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        int id = viewer.get("id").getAsInt();
        List<JsonObject> threads = new ArrayList<>();
        for (JsonElement item : server.list("message_threads")) {
            JsonObject thread = item.getAsJsonObject();
            if (isIn(thread.getAsJsonArray("participants"), id) && !isIn(thread.getAsJsonArray("deleted_by"), id)
                    && latest(server, thread) != null) {
                threads.add(thread);
            }
        }
        threads.sort(Comparator.comparingLong((JsonObject thread) -> latest(server, thread).get("timestamp").getAsLong()).reversed());

        int limit = FeedApi.intParam(call, "limit", 20);
        int page = FeedApi.intParam(call, "page", 1);
        JsonArray body = new JsonArray();
        for (JsonObject thread : threads.subList(Math.min(threads.size(), (page - 1) * limit), Math.min(threads.size(), page * limit))) {
            body.add(threadSummary(server, thread, id));
        }
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply thread(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        int id = viewer.get("id").getAsInt();
        JsonObject thread = threadOf(server, call.group(1), id);
        if (thread == null) {
            return ApiServer.error(404, "not_found", "No such thread.");
        }
        int limit = FeedApi.intParam(call, "limit", 20);
        long before = call.param("before") == null ? Long.MAX_VALUE : Long.parseLong(call.param("before"));

        List<JsonObject> older = new ArrayList<>();
        for (JsonObject message : messagesOf(server, thread)) {
            if (message.get("timestamp").getAsLong() < before) {
                older.add(message);
            }
        }
        JsonArray messages = new JsonArray();
        for (JsonObject message : older.subList(Math.max(0, older.size() - limit), older.size())) {
            messages.add(message(server, message, id));
            if (!isIn(message.getAsJsonArray("read_by"), id)) {
                message.getAsJsonArray("read_by").add(id);
            }
        }
        JsonObject body = new JsonObject();
        body.add("messages", messages);
        return new ApiServer.Reply(200, body);
    }

    /** A message to a thread (thread_id) or the first of a new thread (recipient_ids). */
    private static ApiServer.Reply createMessage(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        String role = server.account(call).get("permissions").getAsString();
        if (!server.state().getAsJsonObject("permissions").getAsJsonObject(role).get("write_message").getAsBoolean()) {
            return ApiServer.error(403, "permission_denied", "You can't send messages.");
        }
        int author = viewer.get("id").getAsInt();
        String body = call.param("body") == null ? "" : call.param("body").trim();
        JsonObject file = null;
        if (call.param("file_key") != null) {
            file = MediaApi.signedFile(server, call, call.param("file_key"));
            if (file == null) {
                return ApiServer.error(400, "invalid_file", "No such file.");
            }
        }
        if (body.isEmpty() && file == null) {
            return ApiServer.error(400, "body_required", "Write a message or attach a file.");
        }

        JsonObject thread;
        if (call.param("thread_id") != null) {
            thread = threadOf(server, call.param("thread_id"), author);
            if (thread == null) {
                return ApiServer.error(404, "not_found", "No such thread.");
            }
        } else {
            if (call.param("recipient_ids") == null || call.param("recipient_ids").isEmpty()) {
                return ApiServer.error(400, "recipients_required", "Pick at least one recipient.");
            }
            JsonArray participants = new JsonArray();
            participants.add(author);
            for (String recipient : call.param("recipient_ids").split(",")) {
                int id = Integer.parseInt(recipient.trim());
                if (server.find("memberships", id) == null) {
                    return ApiServer.error(400, "invalid_recipient", "No such member: " + id);
                }
                if (!isIn(participants, id)) {
                    participants.add(id);
                }
            }
            thread = new JsonObject();
            thread.addProperty("id", String.valueOf(server.nextId("message_threads")));
            thread.add("participants", participants);
            thread.addProperty("owner", author);
            thread.add("deleted_by", new JsonArray());
            server.list("message_threads").add(thread);
        }
        return new ApiServer.Reply(200, send(server, author, thread, body, file));
    }

    /** Stores a message by author in thread, brings the thread back to the lists of those who
     * deleted it and sends it to each participant's messaging socket; returns it as its author
     * reads it. */
    private static JsonObject send(ApiServer server, int author, JsonObject thread, String body, JsonObject file) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(server.nextId("messages")));
        message.addProperty("thread", thread.get("id").getAsString());
        message.addProperty("author", author);
        message.addProperty("timestamp", Math.max(System.currentTimeMillis(), latestTimestamp(server, thread) + 1));
        message.addProperty("text", body);
        message.add("file", file);
        JsonArray readBy = new JsonArray();
        readBy.add(author);
        message.add("read_by", readBy);
        server.list("messages").add(message);
        thread.add("deleted_by", new JsonArray());

        for (JsonElement participant : thread.getAsJsonArray("participants")) {
            JsonObject entry = new JsonObject();
            entry.add("message", message(server, message, participant.getAsInt()));
            JsonArray data = new JsonArray();
            data.add(entry);
            JsonObject event = new JsonObject();
            event.addProperty("latest", message.get("timestamp").getAsLong());
            event.add("data", data);
            try {
                server.sockets.namespace("/message").getRoomOperations(room(participant.getAsInt()))
                        .sendEvent("new message", JACKSON.readTree(event.toString()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return message(server, message, author);
    }

    /** Another member writes to a thread, as the app would send it: for tests that need a message
     * from someone else to arrive. */
    public static void send(ApiServer server, int author, String threadId, String body) {
        synchronized (server) {
            send(server, author, threadOf(server, threadId, author), body, null);
        }
    }

    private static ApiServer.Reply deleteThread(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        JsonObject thread = threadOf(server, call.group(1), viewer.get("id").getAsInt());
        if (thread == null) {
            return ApiServer.error(404, "not_found", "No such thread.");
        }
        thread.getAsJsonArray("deleted_by").add(viewer.get("id").getAsInt());
        return new ApiServer.Reply(200, new JsonObject());
    }

    private static ApiServer.Reply deleteMessage(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        JsonObject thread = threadOf(server, call.group(1), viewer.get("id").getAsInt());
        JsonObject message = null;
        for (JsonObject candidate : thread == null ? new ArrayList<JsonObject>() : messagesOf(server, thread)) {
            if (candidate.get("id").getAsString().equals(call.group(2))) {
                message = candidate;
            }
        }
        if (message == null) {
            return ApiServer.error(404, "not_found", "No such message.");
        }
        if (message.get("author").getAsInt() != viewer.get("id").getAsInt()) {
            return ApiServer.error(400, "not_author", "Only its author can delete a message.");
        }
        server.list("messages").remove(message);
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** The thread with this id that the member takes part in and has not deleted, or null. */
    private static JsonObject threadOf(ApiServer server, String id, int member) {
        for (JsonElement item : server.list("message_threads")) {
            JsonObject thread = item.getAsJsonObject();
            if (thread.get("id").getAsString().equals(id) && isIn(thread.getAsJsonArray("participants"), member)
                    && !isIn(thread.getAsJsonArray("deleted_by"), member)) {
                return thread;
            }
        }
        return null;
    }

    /** The thread's messages, oldest first. */
    private static List<JsonObject> messagesOf(ApiServer server, JsonObject thread) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement item : server.list("messages")) {
            if (item.getAsJsonObject().get("thread").getAsString().equals(thread.get("id").getAsString())) {
                messages.add(item.getAsJsonObject());
            }
        }
        messages.sort(Comparator.comparingLong(message -> message.get("timestamp").getAsLong()));
        return messages;
    }

    private static JsonObject latest(ApiServer server, JsonObject thread) {
        List<JsonObject> messages = messagesOf(server, thread);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private static long latestTimestamp(ApiServer server, JsonObject thread) {
        JsonObject latest = latest(server, thread);
        return latest == null ? 0 : latest.get("timestamp").getAsLong();
    }

    /** A thread as the app's MessageThread reads it, for the given member: the others in it are
     * its participants. */
    private static JsonObject threadSummary(ApiServer server, JsonObject thread, int viewer) {
        JsonArray participants = new JsonArray();
        JsonArray recipientIds = new JsonArray();
        for (JsonElement id : thread.getAsJsonArray("participants")) {
            if (id.getAsInt() != viewer) {
                participants.add(server.find("memberships", id.getAsInt()));
                recipientIds.add(id.getAsInt());
            }
        }
        boolean unread = false;
        for (JsonObject message : messagesOf(server, thread)) {
            unread |= !isIn(message.getAsJsonArray("read_by"), viewer);
        }
        JsonObject latest = latest(server, thread);
        JsonObject summary = new JsonObject();
        summary.addProperty("id", thread.get("id").getAsString());
        summary.addProperty("preview", latest.get("text").getAsString());
        summary.addProperty("unread", unread);
        summary.addProperty("latest", latest.get("timestamp").getAsLong());
        summary.addProperty("owner_id", thread.get("owner").getAsInt());
        summary.add("participants", participants);
        summary.add("recipient_ids", recipientIds);
        return summary;
    }

    /** A stored message as the app's Message reads it, seen by the given member. */
    private static JsonObject message(ApiServer server, JsonObject stored, int viewer) {
        JsonObject message = new JsonObject();
        message.addProperty("thread_id", stored.get("thread").getAsString());
        message.addProperty("message_id", stored.get("id").getAsString());
        message.addProperty("author_id", stored.get("author").getAsInt());
        message.addProperty("timestamp", stored.get("timestamp").getAsLong());
        message.addProperty("read", isIn(stored.getAsJsonArray("read_by"), viewer));
        JsonObject text = new JsonObject();
        text.addProperty("plain", stored.get("text").getAsString());
        text.addProperty("rich", stored.get("text").getAsString());
        message.add("text", text);
        message.add("author", server.find("memberships", stored.get("author").getAsInt()));
        JsonArray media = new JsonArray();
        if (stored.get("file").isJsonObject()) {
            media.add(stored.get("file"));
        }
        message.add("media", media);
        return message;
    }

    // Member search

    /** The community's members whose names contain q, less the excluded ids, as a DirectoryResponse. */
    private static ApiServer.Reply searchMembers(ApiServer server, ApiServer.Call call) {
        if (server.member(call) == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        String query = String.valueOf(call.param("q")).toLowerCase();
        List<String> excluded = call.param("exclude_membership_ids") == null ? List.of()
                : Arrays.asList(call.param("exclude_membership_ids").split(","));
        int limit = FeedApi.intParam(call, "limit", 20);
        JsonArray data = new JsonArray();
        for (JsonElement item : server.list("memberships")) {
            JsonObject member = item.getAsJsonObject();
            if (data.size() < limit && member.get("display_name").getAsString().toLowerCase().contains(query)
                    && !excluded.contains(member.get("id").getAsString())) {
                data.add(member);
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator(1));
        return new ApiServer.Reply(200, body);
    }

    // Notifications

    /** The caller's notifications, newest first, or those of one group. */
    private static ApiServer.Reply notifications(ApiServer server, ApiServer.Call call, Integer group) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        List<JsonObject> notifications = new ArrayList<>();
        for (JsonElement item : server.list("notifications")) {
            JsonObject notification = item.getAsJsonObject();
            if (notification.get("membership").getAsInt() == viewer.get("id").getAsInt()
                    && (group == null || (!notification.get("group").isJsonNull() && notification.get("group").getAsInt() == group))) {
                notifications.add(notification);
            }
        }
        notifications.sort(Comparator.comparing((JsonObject notification) -> notification.get("created").getAsString()).reversed());

        int limit = FeedApi.intParam(call, "limit", 20);
        int page = FeedApi.intParam(call, "page", 1);
        JsonArray data = new JsonArray();
        for (JsonObject stored : notifications.subList(Math.min(notifications.size(), (page - 1) * limit),
                Math.min(notifications.size(), page * limit))) {
            JsonObject notification = new JsonObject();
            notification.addProperty("id", stored.get("id").getAsInt());
            notification.addProperty("type", stored.get("type").getAsString());
            notification.addProperty("is_read", stored.get("is_read").getAsBoolean());
            notification.addProperty("timestamp", Instant.parse(stored.get("created").getAsString()).getEpochSecond());
            notification.add("datetime", FeedApi.datetime(stored.get("created").getAsString()));
            // A follower_new's content is the follower: stored as its membership id.
            JsonElement content = stored.get("content_data");
            notification.add("content_data", content.isJsonPrimitive() ? server.find("memberships", content.getAsInt()) : expand(server, content));
            data.add(notification);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator((notifications.size() + limit - 1) / limit));
        return new ApiServer.Reply(200, body);
    }

    /** Marks all the caller's notifications read ("since=all", the one form the app sends). */
    private static ApiServer.Reply readNotifications(ApiServer server, ApiServer.Call call) {
        JsonObject viewer = server.member(call);
        if (viewer == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (!"all".equals(call.param("since"))) {
            return ApiServer.error(400, "invalid_since", "Only since=all is supported.");
        }
        for (JsonElement item : server.list("notifications")) {
            if (item.getAsJsonObject().get("membership").getAsInt() == viewer.get("id").getAsInt()) {
                item.getAsJsonObject().addProperty("is_read", true);
            }
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** A copy of stored content_data with each membership id (under author, membership,
     * from_membership and likes.memberships) replaced by the membership. */
    private static JsonElement expand(ApiServer server, JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(expand(server, item));
            }
            return copy;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (List.of("author", "membership", "from_membership").contains(entry.getKey()) && value.isJsonPrimitive()) {
                copy.add(entry.getKey(), server.find("memberships", value.getAsInt()));
            } else if (entry.getKey().equals("memberships") && value.isJsonArray()) {
                JsonArray memberships = new JsonArray();
                for (JsonElement id : value.getAsJsonArray()) {
                    memberships.add(server.find("memberships", id.getAsInt()));
                }
                copy.add(entry.getKey(), memberships);
            } else {
                copy.add(entry.getKey(), expand(server, value));
            }
        }
        return copy;
    }

    private static JsonObject paginator(int pages) {
        JsonObject paginator = new JsonObject();
        paginator.addProperty("num_pages", pages);
        return paginator;
    }

    private static boolean isIn(JsonArray ids, int id) {
        return ids.contains(new JsonPrimitive(id));
    }

}
