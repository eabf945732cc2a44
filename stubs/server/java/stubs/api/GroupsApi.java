/* Part of the API server stand-in: groups, events, check-ins, forums, polls, leaderboards and
 * announcements. Groups are memberships of the community as the API sees them (their details
 * answer on account/memberships/{id}/), so their ids stay apart from the members'. Each is kept
 * with its members and their roles, its pending requests and invitations; a group that requires
 * payment opens only to its admins and subscribers, and its billing stand-in never takes a
 * payment. Group posts are the feed's posts (feed.json's "posts") with their group's id, answered by
 * FeedApi.post, which reads the groups and their permissions here. Where a path
 * is shared with another area (a member's details and posts, post details, the directory, flags),
 * the handler answers only what is its own and leaves the rest to the next route. */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

final class GroupsApi {
    private static final String[] MEMBER_GROUP_PERMISSIONS = {
            "read_post", "write_post", "write_post_share", "read_comment", "write_comment",
            "write_comment_without_approval", "read_like", "write_like", "read_event", "read_group_event", "write_event",
            "read_checkins", "write_checkins", "read_group_broadcast", "read_poll", "read_group_poll", "write_poll",
            "write_vote", "read_members", "read_streams", "read_group_streams", "write_streams", "read_streams_chat",
            "write_streams_chat", "read_file", "read_group_file", "write_file", "read_group_albums", "write_albums",
            "read_listing", "read_group_listing", "write_listing"};
    private static final String[] ADMIN_GROUP_PERMISSIONS = {
            "read_admin_albums", "write_admin_albums", "read_admin_event", "write_admin_event", "read_admin_listing",
            "write_admin_listing", "read_admin_poll", "write_admin_poll", "read_admin_members", "write_admin_members",
            "write_admin_members_admin", "write_admin_streams", "read_admin_file", "write_admin_file", "read_admin_flags",
            "write_admin_flags", "write_admin_broadcast", "write_admin_settings", "write_post_without_approval"};
    private static final String[] PUBLIC_GROUP_PERMISSIONS = {
            "read_post", "read_comment", "read_like", "read_event", "read_group_event", "read_members", "read_poll",
            "read_group_poll", "read_group_broadcast", "read_checkins"};
    private static final int REPLIES_PAGE = 25;

    private GroupsApi() {
    }

    static void register(ApiServer server) {
        server.seed("groups.json");
        registerGroups(server);
        registerEvents(server);
        registerCheckins(server);
        registerForums(server);
        registerPolls(server);
        registerLeaderboards(server);
        registerAnnouncements(server);
    }

    // ---------------------------------------------------------------- groups

    private static void registerGroups(ApiServer server) {
        server.route("GET", "community/directory/groups/", call -> signedIn(server, call, viewer ->
                page(call, 20, groups(server, viewer, group -> true))));
        server.route("GET", "account/identities/memberships/groups/", call -> signedIn(server, call, viewer -> {
            String permission = call.param("permissions");
            return page(call, 20, groups(server, viewer, group -> isMember(group, id(viewer))
                    && (permission == null || groupPermissions(group, id(viewer)).contains(permission))));
        }));
        server.route("GET", "account/memberships/(\\d+)/groups/", call -> signedIn(server, call, viewer -> {
            int member = Integer.parseInt(call.group(1));
            if (server.find("memberships", member) == null) {
                return ApiServer.error(404, "not_found", "No such member.");
            }
            return page(call, 20, groups(server, viewer, group -> listedAmongGroupsOf(group, member, id(viewer))));
        }));
        server.route("GET", "community/categories/", call -> signedIn(server, call, viewer ->
                page(call, 20, copy(server.list("group_categories")))));
        server.route("POST", "groups/create/", call -> signedIn(server, call, viewer -> createGroup(server, call, viewer)));
        // A group's details; a member's details on the same path are another area's.
        server.route("GET", "account/memberships/(\\d+)/", call -> {
            JsonObject group = server.find("groups", Integer.parseInt(call.group(1)));
            return group == null ? null : signedIn(server, call, viewer -> ok(group(server, group, viewer)));
        });
        server.route("GET", "groups/(\\d+)/feed/", call -> inGroup(server, call, (group, viewer) -> groupFeed(server, call, group, viewer)));
        server.route("GET", "groups/(\\d+)/posts/(\\d+)/", call -> inGroup(server, call, (group, viewer) -> {
            int id = Integer.parseInt(call.group(2));
            JsonObject post = find(server, "posts", id, item -> !item.get("group").isJsonNull() && int_(item, "group") == id(group));
            JsonObject checkin = find(server, "checkins", id, item -> !item.get("group").isJsonNull() && int_(item, "group") == id(group));
            if (post != null) {
                return ok(FeedApi.post(server, post, id(viewer)));
            }
            return checkin == null ? ApiServer.error(404, "not_found", "No such post.") : ok(checkin(server, checkin, viewer));
        }));
        server.route("POST", "groups/(\\d+)/settings/avatar/update/", call -> adminOf(server, call, (group, viewer) -> {
            if (call.param("avatar") == null) {
                return fieldError("avatar", "Choose an image.");
            }
            group.addProperty("avatar", server.origin() + "/media/group-" + id(group) + "-avatar-" + UUID.randomUUID() + ".png");
            JsonObject body = new JsonObject();
            body.add("avatar", avatar(group.get("avatar").getAsString()));
            return ok(body);
        }));
        server.route("POST", "groups/(\\d+)/settings/cover/update/", call -> adminOf(server, call, (group, viewer) -> {
            if (call.param("cover_photo") == null) {
                return fieldError("cover_photo", "Choose an image.");
            }
            group.addProperty("cover", server.origin() + "/media/group-" + id(group) + "-cover-" + UUID.randomUUID() + ".png");
            JsonObject body = new JsonObject();
            body.add("data", group(server, group, viewer));
            return ok(body);
        }));
        server.route("POST", "groups/(\\d+)/join/", call -> withGroup(server, call, (group, viewer) -> {
            if (isMember(group, id(viewer))) {
                return ApiServer.error(400, "already_member", "You are already a member of this group.");
            }
            if (!bool(group, "is_public")) {
                return ApiServer.error(403, "permission_denied", "This group is private: ask to join.");
            }
            addMember(group, id(viewer), "member");
            JsonObject body = new JsonObject();
            body.add("data", group(server, group, viewer));
            return ok(body);
        }));
        server.route("POST", "groups/(\\d+)/members/requests/create/", call -> withGroup(server, call, (group, viewer) -> {
            if (isMember(group, id(viewer))) {
                return ApiServer.error(400, "already_member", "You are already a member of this group.");
            }
            if (bool(group, "is_public") || !bool(group, "requests_allowed")) {
                return ApiServer.error(403, "permission_denied", "This group takes no requests.");
            }
            if (!FeedApi.contains(group.getAsJsonArray("requests"), id(viewer))) {
                group.getAsJsonArray("requests").add(id(viewer));
            }
            return ok(groupMembership(group, id(viewer)));
        }));
        server.route("POST", "groups/(\\d+)/members/invites/([^/]+)/(accept|decline)/", call -> withGroup(server, call, (group, viewer) -> {
            JsonObject invitation = invitation(group, id(viewer));
            if (invitation == null || !invitation.get("key").getAsString().equals(call.group(2))) {
                return ApiServer.error(404, "not_found", "No such invitation.");
            }
            group.getAsJsonArray("invitations").remove(invitation);
            if (call.group(3).equals("decline")) {
                return ok(group(server, group, viewer));
            }
            addMember(group, id(viewer), "member");
            JsonObject body = new JsonObject();
            body.add("data", group(server, group, viewer));
            return ok(body);
        }));
        server.route("POST", "groups/(\\d+)/members/(\\d+)/delete/", call -> withGroup(server, call, (group, viewer) -> {
            int member = Integer.parseInt(call.group(2));
            String role = role(group, member);
            if (role == null) {
                return ApiServer.error(404, "not_found", "Not a member of this group.");
            }
            if (member == id(viewer) ? !bool(group, "can_members_leave") || role.equals("owner")
                    : !isAdmin(group, id(viewer)) || role.equals("owner")) {
                return ApiServer.error(403, "permission_denied", "This member can't leave the group.");
            }
            removeMember(group, member);
            return ok(group(server, group, viewer));
        }));
        server.route("GET", "groups/(\\d+)/members/", call -> inGroup(server, call, (group, viewer) ->
                page(call, 20, groupMembers(server, group, viewer, call, null))));
        server.route("GET", "groups/(\\d+)/search/", call -> inGroup(server, call, (group, viewer) ->
                page(call, 20, groupMembers(server, group, viewer, call, call.param("q")))));
        server.route("GET", "groups/(\\d+)/members/requests/pending/", call -> adminOf(server, call, (group, viewer) ->
                page(call, 20, memberships(server, group.getAsJsonArray("requests")))));
        server.route("GET", "groups/(\\d+)/members/invites/pending/", call -> adminOf(server, call, (group, viewer) -> {
            JsonArray invited = new JsonArray();
            for (JsonElement invitation : group.getAsJsonArray("invitations")) {
                invited.add(invitation.getAsJsonObject().get("member"));
            }
            return page(call, 20, memberships(server, invited));
        }));
        server.route("POST", "groups/(\\d+)/members/requests/(approve|decline)/bulk/", call -> adminOf(server, call, (group, viewer) -> {
            List<String> ids = call.values("membership_ids");
            if (ids.isEmpty()) {
                return fieldError("membership_ids", "Choose at least one request.");
            }
            for (String value : ids) {
                int member = Integer.parseInt(value);
                if (!FeedApi.contains(group.getAsJsonArray("requests"), member)) {
                    return ApiServer.error(400, "invalid", "No pending request from " + member + ".");
                }
            }
            for (String value : ids) {
                int member = Integer.parseInt(value);
                remove(group.getAsJsonArray("requests"), member);
                if (call.group(2).equals("approve")) {
                    addMember(group, member, "member");
                }
            }
            return ok(group(server, group, viewer));
        }));
        server.route("POST", "groups/(\\d+)/members/invites/delete/bulk/", call -> adminOf(server, call, (group, viewer) -> {
            List<String> ids = call.values("membership_ids");
            if (ids.isEmpty()) {
                return fieldError("membership_ids", "Choose at least one invitation.");
            }
            for (String value : ids) {
                JsonObject invitation = invitation(group, Integer.parseInt(value));
                if (invitation == null) {
                    return ApiServer.error(400, "invalid", "No pending invitation for " + value + ".");
                }
                group.getAsJsonArray("invitations").remove(invitation);
            }
            return ok(group(server, group, viewer));
        }));
        server.route("POST", "groups/(\\d+)/members/invites/(\\d+)/create/", call -> adminOf(server, call, (group, viewer) -> {
            int member = Integer.parseInt(call.group(2));
            if (server.find("memberships", member) == null) {
                return ApiServer.error(404, "not_found", "No such member.");
            }
            if (isMember(group, member) || invitation(group, member) != null) {
                return ApiServer.error(400, "already_invited", "This member is in the group or invited already.");
            }
            JsonObject invitation = new JsonObject();
            invitation.addProperty("member", member);
            invitation.addProperty("key", "invite-" + id(group) + "-" + member);
            group.getAsJsonArray("invitations").add(invitation);
            return ok(directoryMember(server, server.find("memberships", member), group));
        }));
        // The directory as seen for a group's invitations: each member with their membership of
        // that group. Without a group, the directory and the search are another area's.
        server.route("GET", "community/(directory|search)/", call -> {
            JsonObject group = call.param("group_id") == null ? null : server.find("groups", Integer.parseInt(call.param("group_id")));
            return group == null ? null : signedIn(server, call, viewer -> {
                String query = call.param("q") == null ? "" : call.param("q").toLowerCase(Locale.ROOT);
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement item : server.list("memberships")) {
                    JsonObject member = item.getAsJsonObject();
                    if (member.get("display_name").getAsString().toLowerCase(Locale.ROOT).contains(query)
                            && !("true".equals(call.param("exclude_self")) && id(member) == id(viewer))) {
                        found.add(directoryMember(server, member, group));
                    }
                }
                return page(call, 20, found);
            });
        });
        server.route("GET", "groups/(\\d+)/plans/", call -> withGroup(server, call, (group, viewer) -> {
            JsonArray plans = new JsonArray();
            for (JsonElement item : server.list("group_plans")) {
                JsonObject plan = item.getAsJsonObject();
                if (int_(plan, "group") == id(group)) {
                    JsonObject answer = plan.deepCopy();
                    answer.remove("group");
                    answer.addProperty("membership_type", "group");
                    answer.add("group", group(server, group, viewer));
                    plans.add(answer);
                }
            }
            return ok(plans);
        }));
        // The billing service behind the subscription: its stand-in takes no payment, so every
        // subscription is answered unpaid and the group stays closed.
        server.route("POST", "groups/(\\d+)/plans/subscriptions/create/", call -> withGroup(server, call, (group, viewer) -> {
            JsonObject plan = call.param("plan") == null ? null : server.find("group_plans", Integer.parseInt(call.param("plan")));
            if (plan == null || int_(plan, "group") != id(group)) {
                return fieldError("plan", "Choose one of this group's plans.");
            }
            if (call.param("stripe_token") == null || call.param("stripe_token").isEmpty()) {
                return fieldError("stripe_token", "Add a card.");
            }
            return ApiServer.error(402, "payment_required", "The payment was not completed.");
        }));
        server.route("POST", "flags/memberships/(\\d+)/create/", call -> {
            JsonObject group = server.find("groups", Integer.parseInt(call.group(1)));
            return group == null ? null : flag(server, call, "memberships", id(group), null);
        });
    }

    private static ApiServer.Reply createGroup(ApiServer server, ApiServer.Call call, JsonObject viewer) {
        JsonObject community = server.state().getAsJsonObject("community");
        if (!permission(server, call, "write_groups")
                || !community.getAsJsonObject("permissions").get("can_users_create_groups").getAsBoolean()) {
            return ApiServer.error(403, "permission_denied", "You can't create groups.");
        }
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (name.isEmpty()) {
            return fieldError("name", "Name the group.");
        }
        JsonObject category = call.param("category") == null ? null : server.find("group_categories", Integer.parseInt(call.param("category")));
        if (category == null) {
            return fieldError("category", "Choose a category.");
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", server.nextId("groups"));
        group.addProperty("name", name);
        group.addProperty("info", call.param("info") == null ? "" : call.param("info"));
        group.addProperty("category", id(category));
        JsonArray tags = new JsonArray();
        for (String tag : call.values("tags")) {
            if (!FeedApi.contains(tags, tag)) {
                tags.add(tag);
            }
        }
        group.add("tags", tags);
        group.addProperty("is_public", "on".equals(call.param("is_public")));
        group.addProperty("requests_allowed", true);
        group.addProperty("can_members_leave", true);
        group.addProperty("requires_post_approval", "on".equals(call.param("requires_post_approval")));
        group.addProperty("requires_comment_approval", "on".equals(call.param("requires_comment_approval")));
        group.addProperty("is_verified", false);
        group.add("avatar", JsonNull.INSTANCE);
        group.add("cover", JsonNull.INSTANCE);
        group.add("members", new JsonArray());
        group.add("requests", new JsonArray());
        group.add("invitations", new JsonArray());
        group.addProperty("payment_required", false);
        group.add("subscribers", new JsonArray());
        addMember(group, id(viewer), "owner");
        server.list("groups").add(group);
        return new ApiServer.Reply(201, group(server, group, viewer));
    }

    private static ApiServer.Reply groupFeed(ApiServer server, ApiServer.Call call, JsonObject group, JsonObject viewer) {
        int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
        long before = call.param("before") == null ? Long.MAX_VALUE : Long.parseLong(call.param("before"));
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement item : server.list("posts")) {
            JsonObject post = item.getAsJsonObject();
            if (!post.get("group").isJsonNull() && int_(post, "group") == id(group) && FeedApi.seconds(post) < before) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
        JsonArray feed = new JsonArray();
        for (JsonObject post : posts.subList(0, Math.min(limit, posts.size()))) {
            feed.add(FeedApi.post(server, post, id(viewer)));
        }
        JsonObject body = new JsonObject();
        body.add("feed", feed);
        if (feed.size() > 0) {
            JsonObject cursor = new JsonObject();
            cursor.addProperty("before", FeedApi.seconds(posts.get(feed.size() - 1)));
            body.add("cursor", cursor);
        }
        JsonObject latest = newest(server, "announcements", item -> !item.get("group").isJsonNull() && int_(item, "group") == id(group));
        if (call.param("before") == null && latest != null) {
            body.add("broadcast", announcement(server, latest, viewer));
        }
        return ok(body);
    }

    /** The groups the viewer may see (private ones are listed, so that one can ask to join), by name. */
    private static List<JsonElement> groups(ApiServer server, JsonObject viewer, Predicate<JsonObject> filter) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement item : server.list("groups")) {
            if (filter.test(item.getAsJsonObject())) {
                groups.add(item.getAsJsonObject());
            }
        }
        groups.sort(Comparator.comparing(group -> group.get("name").getAsString()));
        List<JsonElement> answers = new ArrayList<>();
        for (JsonObject group : groups) {
            answers.add(group(server, group, viewer));
        }
        return answers;
    }

    /** A stored group as the app's Group reads it, seen by the viewer. */
    static JsonObject group(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject group = new JsonObject();
        group.addProperty("id", id(stored));
        group.addProperty("type", "G");
        group.addProperty("content_type", "membership");
        group.addProperty("url", "/groups/" + id(stored) + "/");
        group.addProperty("display_name", stored.get("name").getAsString());
        if (!stored.get("avatar").isJsonNull()) {
            group.add("avatar", avatar(stored.get("avatar").getAsString()));
        }
        if (!stored.get("cover").isJsonNull()) {
            JsonObject image = new JsonObject();
            image.addProperty("universal", stored.get("cover").getAsString());
            JsonObject cover = new JsonObject();
            cover.add("image", image);
            group.add("cover_photo", cover);
        }
        for (String flag : new String[] {"is_verified", "is_public", "can_members_leave", "requests_allowed", "requires_post_approval"}) {
            group.addProperty(flag, bool(stored, flag));
        }
        group.addProperty("info", stored.get("info").getAsString());
        group.add("tags", stored.get("tags"));
        if (viewer != null) {
            group.add("membership", groupMembership(stored, id(viewer)));
            // The group's ingest URL, for those who broadcast as the group.
            if (stored.has("stream") && groupPermissions(stored, id(viewer)).contains("write_admin_streams")) {
                group.add("stream", stored.get("stream"));
            }
        }
        if (stored.has("stripe_publishable_key")) {
            JsonObject stripe = new JsonObject();
            stripe.addProperty("publishable_key", stored.get("stripe_publishable_key").getAsString());
            group.add("stripe", stripe);
        }
        return group;
    }

    /** What the app reads as Group.GroupMembership: the member's standing in the group. */
    private static JsonObject groupMembership(JsonObject group, int member) {
        String role = role(group, member);
        JsonObject membership = new JsonObject();
        membership.addProperty("is_member", role != null);
        membership.addProperty("is_admin", isAdmin(group, member));
        membership.addProperty("is_owner", "owner".equals(role));
        if (role != null) {
            membership.addProperty("group_role", role.substring(0, 1).toUpperCase(Locale.ROOT) + role.substring(1));
        }
        membership.addProperty("is_payment_required", paymentRequired(group, member));
        JsonObject permissions = new JsonObject();
        for (String permission : groupPermissions(group, member)) {
            permissions.addProperty(permission, true);
        }
        membership.add("permissions", permissions);
        JsonObject request = new JsonObject();
        request.addProperty("pending", FeedApi.contains(group.getAsJsonArray("requests"), member));
        membership.add("request", request);
        JsonObject invitation = invitation(group, member);
        if (invitation != null) {
            JsonObject key = new JsonObject();
            key.addProperty("key", invitation.get("key").getAsString());
            membership.add("invitation", key);
        }
        return membership;
    }

    static List<String> groupPermissions(JsonObject group, int member) {
        List<String> permissions = new ArrayList<>();
        if (paymentRequired(group, member)) {
            return permissions;
        }
        if (isMember(group, member)) {
            permissions.addAll(List.of(MEMBER_GROUP_PERMISSIONS));
            if (isAdmin(group, member)) {
                permissions.addAll(List.of(ADMIN_GROUP_PERMISSIONS));
            } else if (!bool(group, "requires_post_approval")) {
                permissions.add("write_post_without_approval");
            }
        } else if (bool(group, "is_public")) {
            permissions.addAll(List.of(PUBLIC_GROUP_PERMISSIONS));
        }
        return permissions;
    }

    private static List<JsonElement> groupMembers(ApiServer server, JsonObject group, JsonObject viewer, ApiServer.Call call, String query) {
        List<JsonElement> members = new ArrayList<>();
        for (JsonElement item : group.getAsJsonArray("members")) {
            JsonObject member = server.find("memberships", int_(item.getAsJsonObject(), "id"));
            if (!("true".equals(call.param("exclude_self")) && id(member) == id(viewer))
                    && (query == null || member.get("display_name").getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))) {
                members.add(directoryMember(server, member, group));
            }
        }
        return members;
    }

    /** A member as the directory answers it for a group: "membership" is their standing in it. */
    private static JsonObject directoryMember(ApiServer server, JsonObject member, JsonObject group) {
        JsonObject answer = member.deepCopy();
        JsonObject standing = groupMembership(group, id(member));
        standing.remove("permissions");
        answer.add("membership", standing);
        return answer;
    }

    private static String role(JsonObject group, int member) {
        for (JsonElement item : group.getAsJsonArray("members")) {
            if (int_(item.getAsJsonObject(), "id") == member) {
                return item.getAsJsonObject().get("role").getAsString();
            }
        }
        return null;
    }

    static boolean isMember(JsonObject group, int member) {
        return role(group, member) != null;
    }

    /** Whether the group shows among the member's groups to the viewer: public, or the viewer's too. */
    static boolean listedAmongGroupsOf(JsonObject group, int member, int viewer) {
        return isMember(group, member) && (bool(group, "is_public") || isMember(group, viewer));
    }

    private static boolean isAdmin(JsonObject group, int member) {
        String role = role(group, member);
        return "owner".equals(role) || "admin".equals(role);
    }

    /** A group that requires payment is open to its admins and subscribers only. */
    private static boolean paymentRequired(JsonObject group, int member) {
        return bool(group, "payment_required") && !isAdmin(group, member) && !FeedApi.contains(group.getAsJsonArray("subscribers"), member);
    }

    private static boolean canRead(JsonObject group, int member) {
        return (bool(group, "is_public") || isMember(group, member)) && !paymentRequired(group, member);
    }

    private static JsonObject invitation(JsonObject group, int member) {
        for (JsonElement item : group.getAsJsonArray("invitations")) {
            if (int_(item.getAsJsonObject(), "member") == member) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static void addMember(JsonObject group, int member, String role) {
        if (!isMember(group, member)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", member);
            entry.addProperty("role", role);
            group.getAsJsonArray("members").add(entry);
        }
        remove(group.getAsJsonArray("requests"), member);
        JsonObject invitation = invitation(group, member);
        if (invitation != null) {
            group.getAsJsonArray("invitations").remove(invitation);
        }
    }

    private static void removeMember(JsonObject group, int member) {
        JsonArray members = group.getAsJsonArray("members");
        for (int i = 0; i < members.size(); i++) {
            if (int_(members.get(i).getAsJsonObject(), "id") == member) {
                members.remove(i);
                return;
            }
        }
    }

    private static JsonObject avatar(String url) {
        JsonObject avatar = new JsonObject();
        avatar.addProperty("small", url);
        avatar.addProperty("large", url);
        avatar.addProperty("original", url);
        return avatar;
    }

    // ---------------------------------------------------------------- events

    private static void registerEvents(ApiServer server) {
        server.route("GET", "calendar/events/", call -> signedIn(server, call, viewer -> {
            String filter = call.param("filter") == null ? "all" : call.param("filter");
            return page(call, 20, events(server, viewer, event -> {
                JsonObject group = eventGroup(server, event);
                boolean readable = group == null ? permission(server, call, "read_event") : canRead(group, id(viewer));
                switch (filter) {
                    case "community":
                        return group == null && readable;
                    case "personal":
                        return group != null && isMember(group, id(viewer)) && readable;
                    case "created":
                        return int_(event, "author") == id(viewer);
                    case "attending":
                        return FeedApi.contains(event.getAsJsonArray("attendees"), id(viewer)) && readable;
                    default:
                        return readable && (group == null || isMember(group, id(viewer)));
                }
            }));
        }));
        server.route("GET", "groups/(\\d+)/events/", call -> inGroup(server, call, (group, viewer) ->
                page(call, 20, events(server, viewer, event -> eventGroup(server, event) == group))));
        server.route("GET", "account/memberships/(\\d+)/events/", call -> signedIn(server, call, viewer -> {
            int member = Integer.parseInt(call.group(1));
            return page(call, 20, events(server, viewer, event -> (int_(event, "author") == member
                    || FeedApi.contains(event.getAsJsonArray("attendees"), member))
                    && (eventGroup(server, event) == null || canRead(eventGroup(server, event), id(viewer)))));
        }));
        server.route("GET", "(?:calendar|community)/events/(\\d+)/", call -> withEvent(server, call, null, (event, viewer) -> ok(event(server, event, viewer))));
        server.route("GET", "groups/(\\d+)/events/(\\d+)/", call -> withGroupEvent(server, call, (event, viewer) -> ok(event(server, event, viewer))));
        server.route("GET", "calendar/events/(\\d+)/attendees/", call -> withEvent(server, call, null, (event, viewer) ->
                page(call, 20, memberships(server, event.getAsJsonArray("attendees")))));
        server.route("GET", "groups/(\\d+)/events/(\\d+)/attendees/", call -> withGroupEvent(server, call, (event, viewer) ->
                page(call, 20, memberships(server, event.getAsJsonArray("attendees")))));
        server.route("POST", "calendar/events/(\\d+)/attendees/(\\d+)/(create|delete)/", call -> withEvent(server, call, null, (event, viewer) ->
                attend(server, event, viewer, Integer.parseInt(call.group(2)), call.group(3).equals("create"))));
        server.route("POST", "groups/(\\d+)/events/(\\d+)/attendees/(\\d+)/(create|delete)/", call -> withGroupEvent(server, call, (event, viewer) ->
                attend(server, event, viewer, Integer.parseInt(call.group(3)), call.group(4).equals("create"))));
        // The app deletes every event on the calendar's path, a group's too.
        server.route("POST", "calendar/events/(\\d+)/delete/", call -> {
            JsonObject event = server.find("events", Integer.parseInt(call.group(1)));
            return withEvent(server, call, event == null ? null : eventGroup(server, event), (found, viewer) -> deleteEvent(server, call, found, viewer));
        });
        server.route("POST", "groups/(\\d+)/events/(\\d+)/delete/", call -> withGroupEvent(server, call, (event, viewer) -> deleteEvent(server, call, event, viewer)));
        server.route("POST", "calendar/events/(\\d+)/share/", call -> withEvent(server, call, null, (event, viewer) -> {
            if (!permission(server, call, "write_post_share")) {
                return ApiServer.error(403, "permission_denied", "You can't share.");
            }
            JsonObject group = null;
            if ("group".equals(call.param("type"))) {
                group = call.param("group_id") == null ? null : server.find("groups", Integer.parseInt(call.param("group_id")));
                if (group == null || !groupPermissions(group, id(viewer)).contains("write_post_share")) {
                    return fieldError("group_id", "You can't share to this group.");
                }
            }
            String text = call.param("text") == null || call.param("text").trim().isEmpty()
                    ? event.get("title").getAsString() : call.param("text");
            JsonObject post = FeedApi.stored(server.nextId("posts"), viewer.get("id"),
                    group == null ? JsonNull.INSTANCE : group.get("id"), text, FeedApi.now());
            server.list("posts").add(post);
            return ok(FeedApi.post(server, post, id(viewer)));
        }));
        server.route("POST", "flags/events/(\\d+)/create/", call -> withEvent(server, call, null, (event, viewer) ->
                flag(server, call, "events", id(event), null)));
        server.route("POST", "groups/(\\d+)/flags/events/(\\d+)/create/", call -> withGroupEvent(server, call, (event, viewer) ->
                flag(server, call, "events", id(event), eventGroup(server, event))));
    }

    private static ApiServer.Reply attend(ApiServer server, JsonObject event, JsonObject viewer, int member, boolean attend) {
        if (member != id(viewer)) {
            return ApiServer.error(403, "permission_denied", "You can only answer for yourself.");
        }
        JsonArray attendees = event.getAsJsonArray("attendees");
        if (attend) {
            if (int_(event, "author") == member || !"O".equals(event.get("invitation_options").getAsString())) {
                return ApiServer.error(403, "permission_denied", "This event takes invited guests only.");
            }
            if (!FeedApi.contains(attendees, member)) {
                attendees.add(member);
            }
        } else {
            remove(attendees, member);
        }
        return ok(event(server, event, viewer));
    }

    private static ApiServer.Reply deleteEvent(ApiServer server, ApiServer.Call call, JsonObject event, JsonObject viewer) {
        JsonObject group = eventGroup(server, event);
        boolean allowed = int_(event, "author") == id(viewer)
                || (group == null ? permission(server, call, "write_admin_flags") : groupPermissions(group, id(viewer)).contains("write_admin_event"));
        if (!allowed) {
            return ApiServer.error(403, "permission_denied", "You can't delete this event.");
        }
        server.list("events").remove(event);
        return ok(new JsonObject());
    }

    private static List<JsonElement> events(ApiServer server, JsonObject viewer, Predicate<JsonObject> filter) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement item : server.list("events")) {
            if (filter.test(item.getAsJsonObject())) {
                events.add(item.getAsJsonObject());
            }
        }
        events.sort(Comparator.comparing(event -> event.get("start").getAsString()));
        List<JsonElement> answers = new ArrayList<>();
        for (JsonObject event : events) {
            answers.add(event(server, event, viewer));
        }
        return answers;
    }

    private static JsonObject eventGroup(ApiServer server, JsonObject event) {
        return event.get("group").isJsonNull() ? null : server.find("groups", int_(event, "group"));
    }

    private static JsonObject event(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject group = eventGroup(server, stored);
        JsonObject event = new JsonObject();
        event.addProperty("id", id(stored));
        event.addProperty("content_type", "event");
        event.addProperty("media_type", "event");
        event.addProperty("title", stored.get("title").getAsString());
        event.addProperty("address", stored.get("address").getAsString());
        event.addProperty("timezone", "UTC");
        event.addProperty("timestamp", Instant.parse(stored.get("start").getAsString()).getEpochSecond());
        event.addProperty("invitation_options", stored.get("invitation_options").getAsString());
        event.addProperty("is_public", group == null || bool(group, "is_public"));
        event.addProperty("is_host", int_(stored, "author") == id(viewer));
        event.addProperty("is_all_day", bool(stored, "all_day"));
        event.addProperty("can_invite", int_(stored, "author") == id(viewer));
        event.add("group", group == null ? JsonNull.INSTANCE : group(server, group, viewer));
        event.add("author", server.find("memberships", int_(stored, "author")));
        JsonObject description = new JsonObject();
        description.addProperty("plain", stored.get("description").getAsString());
        event.add("description", description);
        if (!stored.get("location").isJsonNull()) {
            JsonObject location = server.find("locations", int_(stored, "location"));
            event.addProperty("location_name", location.get("name").getAsString());
            event.add("location", location(location));
        }
        JsonObject datetime = new JsonObject();
        datetime.add("start", utc(stored.get("start").getAsString()));
        datetime.add("end", utc(stored.get("end").getAsString()));
        event.add("datetime", datetime);
        JsonObject attendees = new JsonObject();
        attendees.addProperty("count", stored.getAsJsonArray("attendees").size());
        attendees.addProperty("membership_attends", FeedApi.contains(stored.getAsJsonArray("attendees"), id(viewer)));
        event.add("attendees", attendees);
        return event;
    }

    private interface EventHandler {
        ApiServer.Reply handle(JsonObject event, JsonObject viewer);
    }

    /** The event the path names (after the group's id on a group's path), if the viewer may see it; group is its group's check. */
    private static ApiServer.Reply withEvent(ApiServer server, ApiServer.Call call, JsonObject group, EventHandler handler) {
        return signedIn(server, call, viewer -> {
            JsonObject event = server.find("events", Integer.parseInt(call.group(call.path.startsWith("groups/") ? 2 : 1)));
            JsonObject eventGroup = event == null ? null : eventGroup(server, event);
            if (event == null || eventGroup != group) {
                return ApiServer.error(404, "not_found", "No such event.");
            }
            if (eventGroup == null ? !permission(server, call, "read_event") : !canRead(eventGroup, id(viewer))) {
                return ApiServer.error(403, "permission_denied", "You can't see this event.");
            }
            return handler.handle(event, viewer);
        });
    }

    private static ApiServer.Reply withGroupEvent(ApiServer server, ApiServer.Call call, EventHandler handler) {
        JsonObject group = server.find("groups", Integer.parseInt(call.group(1)));
        return group == null ? ApiServer.error(404, "not_found", "No such group.") : withEvent(server, call, group, handler);
    }

    // ---------------------------------------------------------------- check-ins

    private static void registerCheckins(ApiServer server) {
        server.route("GET", "activity/checkins/", call -> signedIn(server, call, viewer ->
                page(call, 20, checkins(server, viewer, checkin -> checkinGroup(server, checkin) == null
                        || isMember(checkinGroup(server, checkin), id(viewer))))));
        server.route("GET", "groups/(\\d+)/checkins/", call -> inGroup(server, call, (group, viewer) ->
                page(call, 20, checkins(server, viewer, checkin -> checkinGroup(server, checkin) == group))));
        server.route("GET", "account/memberships/(\\d+)/checkins/", call -> signedIn(server, call, viewer -> {
            int member = Integer.parseInt(call.group(1));
            return page(call, 20, checkins(server, viewer, checkin -> int_(checkin, "author") == member
                    && (checkinGroup(server, checkin) == null || canRead(checkinGroup(server, checkin), id(viewer)))));
        }));
        // A check-in is a post with a place; the other posts on this path are another area's.
        server.route("GET", "activity/posts/(\\d+)/", call -> {
            JsonObject checkin = communityItem(server, "checkins", Integer.parseInt(call.group(1)));
            return checkin == null ? null : signedIn(server, call, viewer -> ok(checkin(server, checkin, viewer)));
        });
        server.route("GET", "locations/(\\d+)/", call -> signedIn(server, call, viewer -> {
            JsonObject location = server.find("locations", Integer.parseInt(call.group(1)));
            return location == null ? ApiServer.error(404, "not_found", "No such place.") : ok(location(location));
        }));
        server.route("POST", "activity/checkins/(\\d+)/delete/", call -> signedIn(server, call, viewer -> {
            JsonObject checkin = communityItem(server, "checkins", Integer.parseInt(call.group(1)));
            if (checkin == null) {
                return ApiServer.error(404, "not_found", "No such check-in.");
            }
            if (int_(checkin, "author") != id(viewer) && !permission(server, call, "write_admin_flags")) {
                return ApiServer.error(403, "permission_denied", "You can't delete this check-in.");
            }
            server.list("checkins").remove(checkin);
            return ok(new JsonObject());
        }));
        server.route("POST", "groups/(\\d+)/checkins/(\\d+)/delete/", call -> inGroup(server, call, (group, viewer) -> {
            JsonObject checkin = find(server, "checkins", Integer.parseInt(call.group(2)), item -> checkinGroup(server, item) == group);
            if (checkin == null) {
                return ApiServer.error(404, "not_found", "No such check-in.");
            }
            if (int_(checkin, "author") != id(viewer) && !groupPermissions(group, id(viewer)).contains("write_admin_flags")) {
                return ApiServer.error(403, "permission_denied", "You can't delete this check-in.");
            }
            server.list("checkins").remove(checkin);
            return ok(new JsonObject());
        }));
        server.route("POST", "flags/posts/(\\d+)/create/", call -> {
            JsonObject checkin = communityItem(server, "checkins", Integer.parseInt(call.group(1)));
            return checkin == null ? null : flag(server, call, "posts", id(checkin), null);
        });
        server.route("POST", "groups/(\\d+)/flags/posts/(\\d+)/create/", call -> {
            JsonObject checkin = server.find("checkins", Integer.parseInt(call.group(2)));
            JsonObject group = server.find("groups", Integer.parseInt(call.group(1)));
            return checkin == null || group == null || checkinGroup(server, checkin) != group ? null
                    : inGroup(server, call, (g, viewer) -> flag(server, call, "posts", id(checkin), group));
        });
    }

    private static List<JsonElement> checkins(ApiServer server, JsonObject viewer, Predicate<JsonObject> filter) {
        List<JsonObject> checkins = new ArrayList<>();
        for (JsonElement item : server.list("checkins")) {
            if (filter.test(item.getAsJsonObject())) {
                checkins.add(item.getAsJsonObject());
            }
        }
        checkins.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
        List<JsonElement> answers = new ArrayList<>();
        for (JsonObject checkin : checkins) {
            answers.add(checkin(server, checkin, viewer));
        }
        return answers;
    }

    private static JsonObject checkinGroup(ApiServer server, JsonObject checkin) {
        return checkin.get("group").isJsonNull() ? null : server.find("groups", int_(checkin, "group"));
    }

    private static JsonObject checkin(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject checkin = new JsonObject();
        String created = stored.get("created").getAsString();
        checkin.addProperty("id", id(stored));
        checkin.addProperty("content_type", "post");
        checkin.addProperty("timestamp", created.replace("T", " ").replace("Z", "+0000"));
        checkin.add("datetime", FeedApi.datetime(created));
        checkin.add("author", server.find("memberships", int_(stored, "author")));
        JsonObject group = checkinGroup(server, stored);
        checkin.add("group", group == null ? JsonNull.INSTANCE : group(server, group, viewer));
        checkin.add("location", location(server.find("locations", int_(stored, "location"))));
        checkin.add("media", new JsonArray());
        JsonObject text = new JsonObject();
        for (String form : new String[] {"plain", "rich", "pretty"}) {
            text.addProperty(form, stored.get("text").getAsString());
        }
        checkin.add("text", text);
        int count = 0;
        for (JsonElement item : server.list("checkins")) {
            count += int_(item.getAsJsonObject(), "location") == int_(stored, "location") ? 1 : 0;
        }
        JsonObject checkins = new JsonObject();
        checkins.addProperty("count", count);
        checkin.add("checkins", checkins);
        return checkin;
    }

    private static JsonObject location(JsonObject stored) {
        JsonObject inner = new JsonObject();
        inner.addProperty("lat", stored.get("lat").getAsString());
        inner.addProperty("lng", stored.get("lng").getAsString());
        JsonObject geometry = new JsonObject();
        geometry.add("location", inner);
        JsonObject data = new JsonObject();
        data.addProperty("id", stored.get("place_id").getAsString());
        data.addProperty("place_id", stored.get("place_id").getAsString());
        data.addProperty("name", stored.get("name").getAsString());
        data.addProperty("vicinity", stored.get("vicinity").getAsString());
        data.addProperty("formatted_address", stored.get("address").getAsString());
        data.add("geometry", geometry);
        JsonObject place = new JsonObject();
        place.add("data", data);
        JsonObject google = new JsonObject();
        google.add("place", place);
        JsonObject location = new JsonObject();
        location.addProperty("id", id(stored));
        location.add("google", google);
        return location;
    }

    // ---------------------------------------------------------------- forums

    private static void registerForums(ApiServer server) {
        server.route("GET", "topics/", call -> signedIn(server, call, viewer -> {
            if (!permission(server, call, "read_topics")) {
                return ApiServer.error(403, "permission_denied", "You can't read the forums.");
            }
            String filter = call.param("filters") == null ? "all" : call.param("filters");
            List<JsonElement> forums = new ArrayList<>();
            for (JsonElement item : server.list("forums")) {
                JsonObject forum = item.getAsJsonObject();
                boolean personal = find(server, "discussions", -1, d -> int_(d, "forum") == id(forum) && int_(d, "author") == id(viewer)) != null;
                if (filter.equals("all") || (filter.equals("following") && FeedApi.contains(forum.getAsJsonArray("followers"), id(viewer)))
                        || (filter.equals("personal") && personal)) {
                    forums.add(forum(server, forum, viewer));
                }
            }
            return page(call, 20, forums);
        }));
        server.route("POST", "topics/(\\d+)/(follow|unfollow)/", call -> withForum(server, call, (forum, viewer) -> {
            JsonArray followers = forum.getAsJsonArray("followers");
            if (call.group(2).equals("follow") && !FeedApi.contains(followers, id(viewer))) {
                followers.add(id(viewer));
            } else if (call.group(2).equals("unfollow")) {
                remove(followers, id(viewer));
            }
            return ok(forum(server, forum, viewer));
        }));
        server.route("GET", "topics/(\\d+)/discussions/", call -> withForum(server, call, (forum, viewer) -> {
            List<JsonObject> discussions = new ArrayList<>();
            for (JsonElement item : server.list("discussions")) {
                if (int_(item.getAsJsonObject(), "forum") == id(forum)) {
                    discussions.add(item.getAsJsonObject());
                }
            }
            discussions.sort(Comparator.comparingLong((JsonObject d) -> FeedApi.seconds(latestReply(server, d))).reversed());
            List<JsonElement> answers = new ArrayList<>();
            for (JsonObject discussion : discussions) {
                answers.add(discussion(server, discussion, viewer));
            }
            return page(call, 20, answers);
        }));
        server.route("POST", "topics/(\\d+)/discussions/create/", call -> withForum(server, call, (forum, viewer) -> {
            if (!permission(server, call, "write_discussions") || bool(forum, "archived")) {
                return ApiServer.error(403, "permission_denied", "You can't start a discussion here.");
            }
            ApiServer.Reply invalid = discussionFieldErrors(call);
            if (invalid != null) {
                return invalid;
            }
            JsonObject discussion = new JsonObject();
            discussion.addProperty("id", server.nextId("discussions"));
            discussion.addProperty("forum", id(forum));
            discussion.addProperty("title", call.param("title").trim());
            discussion.addProperty("author", id(viewer));
            discussion.addProperty("created", FeedApi.now());
            discussion.addProperty("closed", false);
            JsonArray followers = new JsonArray();
            if ("on".equals(call.param("receive_notifications"))) {
                followers.add(id(viewer));
            }
            discussion.add("followers", followers);
            discussion.add("up", new JsonArray());
            discussion.add("down", new JsonArray());
            server.list("discussions").add(discussion);
            server.list("replies").add(reply(server, discussion, viewer, call.param("text"), null));
            JsonObject body = new JsonObject();
            body.add("data", discussion(server, discussion, viewer));
            return new ApiServer.Reply(201, body);
        }));
        server.route("POST", "topics/(\\d+)/discussions/(\\d+)/update/", call -> withDiscussion(server, call, (discussion, viewer) -> {
            if (int_(discussion, "author") != id(viewer) && !permission(server, call, "write_admin_topics")) {
                return ApiServer.error(403, "permission_denied", "You can't edit this discussion.");
            }
            ApiServer.Reply invalid = discussionFieldErrors(call);
            if (invalid != null) {
                return invalid;
            }
            discussion.addProperty("title", call.param("title").trim());
            initialReply(server, discussion).addProperty("text", call.param("text"));
            JsonObject body = new JsonObject();
            body.add("data", discussion(server, discussion, viewer));
            return ok(body);
        }));
        server.route("GET", "topics/(\\d+)/discussions/(\\d+)/", call -> withDiscussion(server, call, (discussion, viewer) ->
                ok(discussion(server, discussion, viewer))));
        server.route("GET", "topics/(\\d+)/discussions/(\\d+)/replies/", call -> withDiscussion(server, call, (discussion, viewer) ->
                replies(server, call, discussion, viewer)));
        server.route("POST", "topics/(\\d+)/discussions/(\\d+)/replies/create/", call -> withDiscussion(server, call, (discussion, viewer) -> {
            if (!permission(server, call, "write_replies")) {
                return ApiServer.error(403, "permission_denied", "You can't reply.");
            }
            if (bool(discussion, "closed")) {
                return ApiServer.error(403, "discussion_closed", "This discussion is closed.");
            }
            if (call.param("text") == null || call.param("text").trim().isEmpty()) {
                return fieldError("text", "Write a reply.");
            }
            JsonObject quoted = null;
            if (call.param("reply_to") != null) {
                quoted = find(server, "replies", Integer.parseInt(call.param("reply_to")), r -> int_(r, "discussion") == id(discussion));
                if (quoted == null) {
                    return fieldError("reply_to", "No such reply in this discussion.");
                }
            }
            JsonObject reply = reply(server, discussion, viewer, call.param("text"), quoted);
            server.list("replies").add(reply);
            JsonObject body = new JsonObject();
            body.add("data", reply(server, reply, discussion, viewer));
            return new ApiServer.Reply(201, body);
        }));
        server.route("POST", "topics/(\\d+)/discussions/(\\d+)/votes/(create|delete)/", call -> withDiscussion(server, call, (discussion, viewer) ->
                vote(server, call, discussion, discussion, viewer, call.group(3))));
        server.route("POST", "topics/(\\d+)/discussions/(\\d+)/replies/(\\d+)/votes/(create|delete)/", call -> withDiscussion(server, call, (discussion, viewer) -> {
            JsonObject reply = find(server, "replies", Integer.parseInt(call.group(3)), r -> int_(r, "discussion") == id(discussion));
            return reply == null ? ApiServer.error(404, "not_found", "No such reply.") : vote(server, call, discussion, reply, viewer, call.group(4));
        }));
        server.route("POST", "flags/(topics|discussions|replies)/(\\d+)/create/", call -> signedIn(server, call, viewer -> {
            String collection = call.group(1).equals("topics") ? "forums" : call.group(1);
            JsonObject item = server.find(collection, Integer.parseInt(call.group(2)));
            return item == null ? ApiServer.error(404, "not_found", "Nothing to report.") : flag(server, call, call.group(1), id(item), null);
        }));
    }

    private static ApiServer.Reply discussionFieldErrors(ApiServer.Call call) {
        if (call.param("title") == null || call.param("title").trim().isEmpty()) {
            return fieldError("title", "Give the discussion a title.");
        }
        if (call.param("text") == null || call.param("text").trim().isEmpty()) {
            return fieldError("text", "Write the first reply.");
        }
        return null;
    }

    /** A page of a discussion's replies after the first, by page or by the page holding reply_id. */
    private static ApiServer.Reply replies(ApiServer server, ApiServer.Call call, JsonObject discussion, JsonObject viewer) {
        List<JsonObject> replies = discussionReplies(server, discussion);
        replies.remove(0);
        int limit = call.param("limit") == null ? REPLIES_PAGE : Integer.parseInt(call.param("limit"));
        int pages = Math.max(1, (replies.size() + limit - 1) / limit);
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        if (call.param("reply_id") != null) {
            int replyId = Integer.parseInt(call.param("reply_id"));
            for (int i = 0; i < replies.size(); i++) {
                if (id(replies.get(i)) == replyId) {
                    page = i / limit + 1;
                }
            }
        }
        if (page < 1) {
            return ApiServer.error(404, "invalid_page", "That page doesn't exist.");
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, replies.size()); i++) {
            data.add(reply(server, replies.get(i), discussion, viewer));
        }
        JsonObject paginator = new JsonObject();
        paginator.addProperty("count", replies.size());
        paginator.addProperty("num_pages", pages);
        paginator.addProperty("page_num", page);
        paginator.addProperty("page_index", (page - 1) * limit);
        paginator.addProperty("limit", limit);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator);
        return ok(body);
    }

    private static ApiServer.Reply vote(ApiServer server, ApiServer.Call call, JsonObject discussion, JsonObject target, JsonObject viewer, String action) {
        if (!permission(server, call, "write_topics_vote")) {
            return ApiServer.error(403, "permission_denied", "You can't vote.");
        }
        if (bool(discussion, "closed")) {
            return ApiServer.error(403, "discussion_closed", "This discussion is closed.");
        }
        if (action.equals("create")) {
            String type = call.param("vote_type");
            if (!"up".equals(type) && !"down".equals(type)) {
                return fieldError("vote_type", "Vote up or down.");
            }
            remove(target.getAsJsonArray(type.equals("up") ? "down" : "up"), id(viewer));
            if (!FeedApi.contains(target.getAsJsonArray(type), id(viewer))) {
                target.getAsJsonArray(type).add(id(viewer));
            }
        } else {
            remove(target.getAsJsonArray("up"), id(viewer));
            remove(target.getAsJsonArray("down"), id(viewer));
        }
        return ok(target == discussion ? discussion(server, discussion, viewer) : reply(server, target, discussion, viewer));
    }

    private static JsonObject reply(ApiServer server, JsonObject discussion, JsonObject viewer, String text, JsonObject quoted) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", server.nextId("replies"));
        reply.addProperty("discussion", id(discussion));
        reply.addProperty("author", id(viewer));
        reply.addProperty("created", FeedApi.now());
        reply.addProperty("text", text);
        reply.add("reply_to", quoted == null ? JsonNull.INSTANCE : quoted.get("id"));
        reply.add("up", new JsonArray());
        reply.add("down", new JsonArray());
        return reply;
    }

    /** The discussion's replies, oldest first; the first is the discussion's own text. */
    private static List<JsonObject> discussionReplies(ApiServer server, JsonObject discussion) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonElement item : server.list("replies")) {
            if (int_(item.getAsJsonObject(), "discussion") == id(discussion)) {
                replies.add(item.getAsJsonObject());
            }
        }
        replies.sort(Comparator.comparingLong(FeedApi::seconds).thenComparingInt(GroupsApi::id));
        return replies;
    }

    private static JsonObject initialReply(ApiServer server, JsonObject discussion) {
        return discussionReplies(server, discussion).get(0);
    }

    private static JsonObject latestReply(ApiServer server, JsonObject discussion) {
        List<JsonObject> replies = discussionReplies(server, discussion);
        return replies.get(replies.size() - 1);
    }

    private static JsonObject forum(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject forum = new JsonObject();
        forum.addProperty("id", id(stored));
        forum.addProperty("name", stored.get("name").getAsString());
        forum.addProperty("description", stored.get("description").getAsString());
        forum.add("datetime", FeedApi.datetime(stored.get("created").getAsString()));
        forum.addProperty("is_archived", bool(stored, "archived"));
        int count = 0;
        for (JsonElement item : server.list("discussions")) {
            count += int_(item.getAsJsonObject(), "forum") == id(stored) ? 1 : 0;
        }
        JsonObject discussions = new JsonObject();
        discussions.addProperty("count", count);
        forum.add("discussions", discussions);
        forum.add("followers", followers(stored, viewer));
        return forum;
    }

    private static JsonObject discussion(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject discussion = new JsonObject();
        discussion.addProperty("id", id(stored));
        discussion.addProperty("content_type", "discussion");
        discussion.addProperty("title", stored.get("title").getAsString());
        discussion.add("author", server.find("memberships", int_(stored, "author")));
        discussion.add("datetime", FeedApi.datetime(stored.get("created").getAsString()));
        discussion.add("followers", followers(stored, viewer));
        discussion.add("votes", votes(stored, viewer));
        discussion.addProperty("is_closed", bool(stored, "closed"));
        discussion.add("topic", forum(server, server.find("forums", int_(stored, "forum")), viewer));
        List<JsonObject> replies = discussionReplies(server, stored);
        int up = 0;
        int down = 0;
        for (JsonObject reply : replies) {
            up += reply.getAsJsonArray("up").size();
            down += reply.getAsJsonArray("down").size();
        }
        JsonObject totals = new JsonObject();
        totals.addProperty("upvotes", up);
        totals.addProperty("downvotes", down);
        JsonObject summary = new JsonObject();
        summary.addProperty("count", replies.size() - 1);
        summary.add("totals", totals);
        summary.add("initial_reply", reply(server, replies.get(0), stored, viewer));
        discussion.add("replies", summary);
        discussion.add("latest_reply", reply(server, replies.get(replies.size() - 1), stored, viewer));
        return discussion;
    }

    private static JsonObject reply(ApiServer server, JsonObject stored, JsonObject discussion, JsonObject viewer) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id(stored));
        reply.addProperty("text", stored.get("text").getAsString());
        reply.add("media", new JsonArray());
        reply.add("author", server.find("memberships", int_(stored, "author")));
        reply.add("datetime", FeedApi.datetime(stored.get("created").getAsString()));
        reply.add("votes", votes(stored, viewer));
        if (!stored.get("reply_to").isJsonNull()) {
            JsonObject quoted = server.find("replies", int_(stored, "reply_to"));
            JsonObject replyTo = new JsonObject();
            replyTo.addProperty("text", quoted == null ? "" : quoted.get("text").getAsString());
            reply.add("reply_to", replyTo);
        }
        reply.addProperty("is_closed", bool(discussion, "closed"));
        reply.addProperty("is_removed", false);
        return reply;
    }

    private static JsonObject votes(JsonObject stored, JsonObject viewer) {
        JsonObject upvotes = new JsonObject();
        upvotes.addProperty("count", stored.getAsJsonArray("up").size());
        upvotes.addProperty("membership_upvoted", FeedApi.contains(stored.getAsJsonArray("up"), id(viewer)));
        JsonObject downvotes = new JsonObject();
        downvotes.addProperty("count", stored.getAsJsonArray("down").size());
        downvotes.addProperty("membership_downvoted", FeedApi.contains(stored.getAsJsonArray("down"), id(viewer)));
        JsonObject votes = new JsonObject();
        votes.add("upvotes", upvotes);
        votes.add("downvotes", downvotes);
        return votes;
    }

    private static JsonObject followers(JsonObject stored, JsonObject viewer) {
        JsonObject followers = new JsonObject();
        followers.addProperty("count", stored.getAsJsonArray("followers").size());
        followers.addProperty("membership_follows", FeedApi.contains(stored.getAsJsonArray("followers"), id(viewer)));
        return followers;
    }

    private interface ItemHandler {
        ApiServer.Reply handle(JsonObject item, JsonObject viewer);
    }

    private static ApiServer.Reply withForum(ApiServer server, ApiServer.Call call, ItemHandler handler) {
        return signedIn(server, call, viewer -> {
            JsonObject forum = server.find("forums", Integer.parseInt(call.group(1)));
            if (forum == null) {
                return ApiServer.error(404, "not_found", "No such forum.");
            }
            return permission(server, call, "read_topics") ? handler.handle(forum, viewer)
                    : ApiServer.error(403, "permission_denied", "You can't read the forums.");
        });
    }

    private static ApiServer.Reply withDiscussion(ApiServer server, ApiServer.Call call, ItemHandler handler) {
        return withForum(server, call, (forum, viewer) -> {
            JsonObject discussion = find(server, "discussions", Integer.parseInt(call.group(2)), d -> int_(d, "forum") == id(forum));
            if (discussion == null) {
                return ApiServer.error(404, "not_found", "No such discussion.");
            }
            return permission(server, call, "read_discussions") ? handler.handle(discussion, viewer)
                    : ApiServer.error(403, "permission_denied", "You can't read discussions.");
        });
    }

    // ---------------------------------------------------------------- polls

    private static void registerPolls(ApiServer server) {
        server.route("GET", "community/polls/", call -> signedIn(server, call, viewer -> {
            boolean aggregate = "aggregate".equals(call.param("filter"));
            List<JsonObject> polls = new ArrayList<>();
            for (JsonElement item : server.list("polls")) {
                JsonObject poll = item.getAsJsonObject();
                if (poll.get("group").isJsonNull() && (poll.get("author").isJsonNull() || aggregate)) {
                    polls.add(poll);
                }
            }
            polls.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
            List<JsonElement> answers = new ArrayList<>();
            for (JsonObject poll : polls) {
                answers.add(poll(server, poll, viewer));
            }
            return page(call, 20, answers);
        }));
        server.route("GET", "community/polls/(\\d+)/", call -> withPoll(server, call, "community", (poll, viewer) -> ok(poll(server, poll, viewer))));
        server.route("GET", "activity/polls/(\\d+)/", call -> withPoll(server, call, "member", (poll, viewer) -> ok(poll(server, poll, viewer))));
        server.route("GET", "groups/(\\d+)/polls/(\\d+)/", call -> withPoll(server, call, "group", (poll, viewer) -> ok(poll(server, poll, viewer))));
        server.route("POST", "community/polls/(\\d+)/choices/(\\d+)/votes/create/", call -> withPoll(server, call, "community", (poll, viewer) ->
                votePoll(server, call, poll, viewer, call.group(2))));
        server.route("POST", "activity/polls/(\\d+)/choices/(\\d+)/votes/create/", call -> withPoll(server, call, "member", (poll, viewer) ->
                votePoll(server, call, poll, viewer, call.group(2))));
        server.route("POST", "groups/(\\d+)/polls/(\\d+)/choices/(\\d+)/votes/create/", call -> withPoll(server, call, "group", (poll, viewer) ->
                votePoll(server, call, poll, viewer, call.group(3))));
        // A member's polls, as the posts that carry them; their other posts are another area's.
        server.route("GET", "account/memberships/(\\d+)/posts/", call -> !"poll".equals(call.param("filter")) ? null : signedIn(server, call, viewer -> {
            int member = Integer.parseInt(call.group(1));
            long before = call.param("before") == null ? Long.MAX_VALUE : Long.parseLong(call.param("before"));
            int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
            List<JsonObject> polls = new ArrayList<>();
            for (JsonElement item : server.list("polls")) {
                JsonObject poll = item.getAsJsonObject();
                if (!poll.get("author").isJsonNull() && int_(poll, "author") == member && poll.get("group").isJsonNull()
                        && FeedApi.seconds(poll) < before) {
                    polls.add(poll);
                }
            }
            polls.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
            JsonArray posts = new JsonArray();
            for (JsonObject poll : polls.subList(0, Math.min(limit, polls.size()))) {
                posts.add(pollPost(server, poll, viewer));
            }
            return ok(posts);
        }));
        // The post that carries a member's poll; other posts on this path are another area's.
        server.route("GET", "activity/posts/(\\d+)/", call -> {
            JsonObject poll = null;
            for (JsonElement item : server.list("polls")) {
                JsonElement post = item.getAsJsonObject().get("post");
                if (!post.isJsonNull() && post.getAsInt() == Integer.parseInt(call.group(1))) {
                    poll = item.getAsJsonObject();
                }
            }
            JsonObject found = poll;
            return found == null ? null : signedIn(server, call, viewer -> ok(pollPost(server, found, viewer)));
        });
    }

    private static ApiServer.Reply votePoll(ApiServer server, ApiServer.Call call, JsonObject poll, JsonObject viewer, String choiceId) {
        JsonObject group = poll.get("group").isJsonNull() ? null : server.find("groups", int_(poll, "group"));
        if (group == null ? !permission(server, call, "write_vote") : !groupPermissions(group, id(viewer)).contains("write_vote")) {
            return ApiServer.error(403, "permission_denied", "You can't vote.");
        }
        JsonObject choice = null;
        for (JsonElement item : poll.getAsJsonArray("choices")) {
            if (id(item.getAsJsonObject()) == Integer.parseInt(choiceId)) {
                choice = item.getAsJsonObject();
            }
            if (FeedApi.contains(item.getAsJsonObject().getAsJsonArray("votes"), id(viewer))) {
                return ApiServer.error(400, "already_voted", "You have already voted in this poll.");
            }
        }
        if (choice == null) {
            return ApiServer.error(404, "not_found", "No such choice.");
        }
        choice.getAsJsonArray("votes").add(id(viewer));
        return ok(poll(server, poll, viewer));
    }

    private static JsonObject poll(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject poll = new JsonObject();
        poll.addProperty("id", id(stored));
        poll.addProperty("content_type", "poll");
        poll.addProperty("question", stored.get("question").getAsString());
        poll.addProperty("timestamp", FeedApi.seconds(stored));
        poll.add("datetime", FeedApi.datetime(stored.get("created").getAsString()));
        poll.add("author", stored.get("author").isJsonNull() ? JsonNull.INSTANCE : server.find("memberships", int_(stored, "author")));
        JsonObject group = stored.get("group").isJsonNull() ? null : server.find("groups", int_(stored, "group"));
        poll.add("group", group == null ? JsonNull.INSTANCE : group(server, group, viewer));
        poll.addProperty("posted_by_community", stored.get("author").isJsonNull());
        int total = 0;
        boolean voted = false;
        for (JsonElement item : stored.getAsJsonArray("choices")) {
            total += item.getAsJsonObject().getAsJsonArray("votes").size();
            voted |= FeedApi.contains(item.getAsJsonObject().getAsJsonArray("votes"), id(viewer));
        }
        JsonArray choices = new JsonArray();
        for (JsonElement item : stored.getAsJsonArray("choices")) {
            JsonArray voters = item.getAsJsonObject().getAsJsonArray("votes");
            JsonObject votes = new JsonObject();
            votes.addProperty("count", voters.size());
            votes.addProperty("percentage", total == 0 ? 0f : 100f * voters.size() / total);
            votes.addProperty("voted", FeedApi.contains(voters, id(viewer)));
            JsonObject choice = new JsonObject();
            choice.addProperty("id", id(item.getAsJsonObject()));
            choice.addProperty("text", item.getAsJsonObject().get("text").getAsString());
            choice.add("votes", votes);
            choices.add(choice);
        }
        poll.add("choices", choices);
        JsonObject votes = new JsonObject();
        votes.addProperty("count", total);
        poll.add("votes", votes);
        poll.addProperty("membership_voted", voted);
        return poll;
    }

    /** The member's post that carries the poll, in the shape of the feed's posts. */
    private static JsonObject pollPost(ApiServer server, JsonObject poll, JsonObject viewer) {
        JsonObject stored = FeedApi.stored(int_(poll, "post"), poll.get("author"), JsonNull.INSTANCE, "", poll.get("created").getAsString());
        JsonObject post = FeedApi.post(server, stored, id(viewer));
        JsonArray media = new JsonArray();
        media.add(poll(server, poll, viewer));
        post.add("media", media);
        return post;
    }

    /** The poll of the path, of the kind the path names: the community's, a member's or a group's. */
    private static ApiServer.Reply withPoll(ApiServer server, ApiServer.Call call, String kind, ItemHandler handler) {
        return signedIn(server, call, viewer -> {
            JsonObject group = kind.equals("group") ? server.find("groups", Integer.parseInt(call.group(1))) : null;
            JsonObject poll = server.find("polls", Integer.parseInt(call.group(kind.equals("group") ? 2 : 1)));
            boolean matches = poll != null && (kind.equals("group")
                    ? group != null && !poll.get("group").isJsonNull() && int_(poll, "group") == id(group)
                    : poll.get("group").isJsonNull() && poll.get("author").isJsonNull() == kind.equals("community"));
            if (!matches) {
                return ApiServer.error(404, "not_found", "No such poll.");
            }
            boolean readable = group == null ? permission(server, call, "read_poll") || permission(server, call, "read_community_poll")
                    : canRead(group, id(viewer));
            return readable ? handler.handle(poll, viewer) : ApiServer.error(403, "permission_denied", "You can't see this poll.");
        });
    }

    // ---------------------------------------------------------------- leaderboards

    /** The boards the stand-in can count from its state: each path, where the aggregate shows it, and its statistic. */
    private static final String[][] BOARDS = {
            {"contributors/overall", "contributors.overall.top", "contributions"},
            {"contributors/posts", "contributors.posts.top", "posts"},
            {"contributors/likes/received", "contributors.likes.received.top", "likes"},
            {"contributors/likes/given", "contributors.likes.given.top", "likes"},
            {"contributors/followers", "contributors.followers.top", "followers"}};

    private static void registerLeaderboards(ApiServer server) {
        server.route("GET", "leaderboards/", call -> signedIn(server, call, viewer -> {
            JsonObject body = new JsonObject();
            body.add("contributors", new JsonObject());
            body.add("profiles", new JsonObject());
            body.add("viewers", new JsonObject());
            for (String[] board : BOARDS) {
                List<JsonObject> ranking = ranking(server, board[0]);
                if (ranking.isEmpty()) {
                    continue;
                }
                JsonObject at = body;
                String[] keys = board[1].split("\\.");
                for (String key : keys) {
                    if (!at.has(key)) {
                        at.add(key, new JsonObject());
                    }
                    at = at.getAsJsonObject(key);
                }
                at.add("data", leader(server, ranking.get(0), board[2]));
            }
            return ok(body);
        }));
        server.route("GET", "leaderboards/(contributors/(?:overall|posts|likes/received|likes/given|followers))/", call -> signedIn(server, call, viewer -> {
            String statistic = null;
            for (String[] board : BOARDS) {
                statistic = board[0].equals(call.group(1)) ? board[2] : statistic;
            }
            List<JsonObject> ranking = ranking(server, call.group(1));
            int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
            int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(page * limit, ranking.size()); i++) {
                data.add(leader(server, ranking.get(i), statistic));
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            body.add("paginator", paginator(ranking.size(), limit));
            JsonObject total = new JsonObject();
            total.addProperty("count", ranking.size());
            JsonObject rank = new JsonObject();
            rank.add("total", total);
            for (int i = 0; i < ranking.size(); i++) {
                if (id(ranking.get(i)) == id(viewer)) {
                    rank.addProperty("place", i + 1);
                }
            }
            JsonObject membership = new JsonObject();
            membership.add("rank", rank);
            body.add("membership", membership);
            return ok(body);
        }));
    }

    /** The members with a score above nothing on the board, highest first, each with "score". */
    private static List<JsonObject> ranking(ApiServer server, String board) {
        List<JsonObject> ranking = new ArrayList<>();
        for (JsonElement item : server.list("memberships")) {
            JsonObject member = item.getAsJsonObject();
            int score = score(server, board, id(member));
            if (score > 0) {
                JsonObject ranked = member.deepCopy();
                ranked.addProperty("score", score);
                ranking.add(ranked);
            }
        }
        ranking.sort(Comparator.comparingInt((JsonObject m) -> m.get("score").getAsInt()).reversed().thenComparingInt(GroupsApi::id));
        return ranking;
    }

    private static int score(ApiServer server, String board, int member) {
        int posts = 0;
        int received = 0;
        int given = 0;
        for (JsonElement item : server.list("posts")) {
            JsonObject post = item.getAsJsonObject();
            if (!post.get("author").isJsonNull() && int_(post, "author") == member) {
                posts++;
                received += post.getAsJsonArray("likes").size();
            }
            given += FeedApi.contains(post.getAsJsonArray("likes"), member) ? 1 : 0;
        }
        int replies = 0;
        for (JsonElement item : server.list("replies")) {
            replies += int_(item.getAsJsonObject(), "author") == member ? 1 : 0;
        }
        int followers = 0;
        for (JsonElement pair : server.list("follows")) {
            followers += pair.getAsJsonArray().get(1).getAsInt() == member ? 1 : 0;
        }
        switch (board) {
            case "contributors/posts":
                return posts;
            case "contributors/likes/received":
                return received;
            case "contributors/likes/given":
                return given;
            case "contributors/followers":
                return followers;
            default:
                return posts + replies;
        }
    }

    private static JsonObject leader(ApiServer server, JsonObject ranked, String statistic) {
        JsonObject member = ranked.deepCopy();
        JsonObject count = new JsonObject();
        count.addProperty("count", member.remove("score").getAsInt());
        JsonObject statistics = new JsonObject();
        statistics.add(statistic, count);
        member.add("statistics", statistics);
        return member;
    }

    // ---------------------------------------------------------------- announcements

    private static void registerAnnouncements(ApiServer server) {
        server.route("GET", "community/broadcasts/", call -> signedIn(server, call, viewer ->
                permission(server, call, "read_community_broadcast")
                        ? page(call, 10, announcements(server, viewer, null))
                        : ApiServer.error(403, "permission_denied", "You can't read announcements.")));
        server.route("GET", "groups/(\\d+)/broadcasts/", call -> inGroup(server, call, (group, viewer) ->
                page(call, 10, announcements(server, viewer, group))));
        server.route("GET", "community/broadcasts/(\\d+)/", call -> signedIn(server, call, viewer -> {
            JsonObject announcement = communityItem(server, "announcements", Integer.parseInt(call.group(1)));
            return announcement == null ? ApiServer.error(404, "not_found", "No such announcement.") : ok(announcement(server, announcement, viewer));
        }));
        server.route("GET", "groups/(\\d+)/broadcasts/(\\d+)/", call -> inGroup(server, call, (group, viewer) -> {
            JsonObject announcement = groupAnnouncement(server, group, Integer.parseInt(call.group(2)));
            return announcement == null ? ApiServer.error(404, "not_found", "No such announcement.") : ok(announcement(server, announcement, viewer));
        }));
        server.route("POST", "community/broadcasts/create/", call -> signedIn(server, call, viewer ->
                permission(server, call, "write_admin_broadcasts") ? createAnnouncement(server, call, viewer, null)
                        : ApiServer.error(403, "permission_denied", "Only admins make announcements.")));
        server.route("POST", "groups/(\\d+)/broadcasts/create/", call -> adminOf(server, call, (group, viewer) ->
                createAnnouncement(server, call, viewer, group)));
        server.route("POST", "community/broadcasts/(\\d+)/delete/", call -> signedIn(server, call, viewer -> {
            JsonObject announcement = communityItem(server, "announcements", Integer.parseInt(call.group(1)));
            if (announcement == null) {
                return ApiServer.error(404, "not_found", "No such announcement.");
            }
            if (!permission(server, call, "write_admin_broadcasts")) {
                return ApiServer.error(403, "permission_denied", "Only admins delete announcements.");
            }
            server.list("announcements").remove(announcement);
            return ok(new JsonObject());
        }));
        server.route("POST", "groups/(\\d+)/broadcasts/(\\d+)/delete/", call -> adminOf(server, call, (group, viewer) -> {
            JsonObject announcement = groupAnnouncement(server, group, Integer.parseInt(call.group(2)));
            if (announcement == null) {
                return ApiServer.error(404, "not_found", "No such announcement.");
            }
            server.list("announcements").remove(announcement);
            return ok(new JsonObject());
        }));
    }

    private static ApiServer.Reply createAnnouncement(ApiServer server, ApiServer.Call call, JsonObject viewer, JsonObject group) {
        if (call.param("title") == null || call.param("title").trim().isEmpty()) {
            return fieldError("title", "Give the announcement a title.");
        }
        if (call.param("message") == null || call.param("message").trim().isEmpty()) {
            return fieldError("message", "Write the announcement.");
        }
        JsonObject announcement = new JsonObject();
        announcement.addProperty("id", server.nextId("announcements"));
        announcement.addProperty("title", call.param("title"));
        announcement.addProperty("message", call.param("message"));
        announcement.add("group", group == null ? JsonNull.INSTANCE : group.get("id"));
        announcement.addProperty("author", id(viewer));
        announcement.addProperty("created", FeedApi.now());
        server.list("announcements").add(announcement);
        return new ApiServer.Reply(201, announcement(server, announcement, viewer));
    }

    private static List<JsonElement> announcements(ApiServer server, JsonObject viewer, JsonObject group) {
        List<JsonObject> announcements = new ArrayList<>();
        for (JsonElement item : server.list("announcements")) {
            JsonObject announcement = item.getAsJsonObject();
            if (group == null ? announcement.get("group").isJsonNull()
                    : !announcement.get("group").isJsonNull() && int_(announcement, "group") == id(group)) {
                announcements.add(announcement);
            }
        }
        announcements.sort(Comparator.comparingLong(FeedApi::seconds).reversed());
        List<JsonElement> answers = new ArrayList<>();
        for (JsonObject announcement : announcements) {
            answers.add(announcement(server, announcement, viewer));
        }
        return answers;
    }

    private static JsonObject groupAnnouncement(ApiServer server, JsonObject group, int id) {
        return find(server, "announcements", id, item -> !item.get("group").isJsonNull() && int_(item, "group") == id(group));
    }

    private static JsonObject announcement(ApiServer server, JsonObject stored, JsonObject viewer) {
        JsonObject announcement = new JsonObject();
        announcement.addProperty("id", id(stored));
        announcement.addProperty("content_type", "broadcast");
        announcement.addProperty("url", "/broadcasts/" + id(stored) + "/");
        announcement.addProperty("title", stored.get("title").getAsString());
        announcement.addProperty("timestamp", FeedApi.seconds(stored));
        JsonObject group = stored.get("group").isJsonNull() ? null : server.find("groups", int_(stored, "group"));
        announcement.add("group", group == null ? JsonNull.INSTANCE : group(server, group, viewer));
        JsonObject text = new JsonObject();
        for (String form : new String[] {"plain", "rich", "pretty"}) {
            text.addProperty(form, stored.get("message").getAsString());
        }
        announcement.add("text", text);
        announcement.add("media", new JsonArray());
        return announcement;
    }

    // ---------------------------------------------------------------- common

    private interface ViewerHandler {
        ApiServer.Reply handle(JsonObject viewer);
    }

    private interface GroupHandler {
        ApiServer.Reply handle(JsonObject group, JsonObject viewer);
    }

    /** The caller: a member, or in a public community a guest (id -1), who may only read. */
    private static ApiServer.Reply signedIn(ApiServer server, ApiServer.Call call, ViewerHandler handler) {
        JsonObject viewer = server.member(call);
        if (viewer == null && call.method.equals("GET") && server.state().getAsJsonObject("community").get("is_public").getAsBoolean()) {
            viewer = new JsonObject();
            viewer.addProperty("id", -1);
        }
        return viewer == null ? ApiServer.error(401, "not_authenticated", "Sign in first.") : handler.handle(viewer);
    }

    /** The group of the path's first number, whatever the viewer's standing in it. */
    private static ApiServer.Reply withGroup(ApiServer server, ApiServer.Call call, GroupHandler handler) {
        return signedIn(server, call, viewer -> {
            JsonObject group = server.find("groups", Integer.parseInt(call.group(1)));
            return group == null ? ApiServer.error(404, "not_found", "No such group.") : handler.handle(group, viewer);
        });
    }

    /** The group's content: for its members, or anyone if it is public, and only once paid for. */
    private static ApiServer.Reply inGroup(ApiServer server, ApiServer.Call call, GroupHandler handler) {
        return withGroup(server, call, (group, viewer) -> {
            if (paymentRequired(group, id(viewer))) {
                return ApiServer.error(402, "payment_required", "Subscribe to this group first.");
            }
            return canRead(group, id(viewer)) ? handler.handle(group, viewer)
                    : ApiServer.error(403, "permission_denied", "This group is private.");
        });
    }

    private static ApiServer.Reply adminOf(ApiServer server, ApiServer.Call call, GroupHandler handler) {
        return withGroup(server, call, (group, viewer) -> isAdmin(group, id(viewer)) ? handler.handle(group, viewer)
                : ApiServer.error(403, "permission_denied", "Only the group's admins can do this."));
    }

    /** The caller's community permission: a signed-in account's, or a guest's. */
    private static boolean permission(ApiServer server, ApiServer.Call call, String name) {
        JsonObject account = server.account(call);
        JsonElement value = server.state().getAsJsonObject("permissions")
                .getAsJsonObject(account == null ? "guest" : account.get("permissions").getAsString()).get(name);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    /** A report, kept as the feed keeps its reports ({"type", "id" of the content, "by"}), with the group of a group's content. */
    private static ApiServer.Reply flag(ApiServer server, ApiServer.Call call, String type, int id, JsonObject group) {
        return signedIn(server, call, viewer -> {
            JsonObject flag = new JsonObject();
            flag.addProperty("type", type);
            flag.addProperty("id", id);
            flag.addProperty("by", id(viewer));
            if (group != null) {
                flag.add("group", group.get("id"));
            }
            server.list("flags").add(flag);
            return new ApiServer.Reply(201, new JsonObject());
        });
    }

    /** A field error in the API's shape, with the field named in "source". */
    private static ApiServer.Reply fieldError(String field, String detail) {
        ApiServer.Reply reply = ApiServer.error(400, "invalid", detail);
        JsonObject body = ApiServer.GSON.fromJson(new String(reply.body, java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
        JsonObject source = new JsonObject();
        source.addProperty("pointer", "/data/attributes/" + field);
        body.getAsJsonArray("errors").get(0).getAsJsonObject().add("source", source);
        return new ApiServer.Reply(400, body);
    }

    private static ApiServer.Reply ok(JsonElement body) {
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply page(ApiServer.Call call, int defaultLimit, List<? extends JsonElement> items) {
        int limit = call.param("limit") == null ? defaultLimit : Integer.parseInt(call.param("limit"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (page - 1) * limit); i < Math.min(page * limit, items.size()); i++) {
            data.add(items.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator(items.size(), limit));
        return ok(body);
    }

    private static JsonObject paginator(int count, int limit) {
        JsonObject paginator = new JsonObject();
        paginator.addProperty("count", count);
        paginator.addProperty("num_pages", Math.max(1, (count + limit - 1) / limit));
        paginator.addProperty("limit", limit);
        return paginator;
    }

    private static List<JsonElement> memberships(ApiServer server, JsonArray ids) {
        List<JsonElement> members = new ArrayList<>();
        for (JsonElement id : ids) {
            members.add(server.find("memberships", id.getAsInt()));
        }
        return members;
    }

    private static List<JsonElement> copy(JsonArray items) {
        List<JsonElement> copies = new ArrayList<>();
        for (JsonElement item : items) {
            copies.add(item.deepCopy());
        }
        return copies;
    }

    /** The item of the collection with the id (any id if -1) that passes the filter, or null. */
    private static JsonObject find(ApiServer server, String collection, int id, Predicate<JsonObject> filter) {
        for (JsonElement item : server.list(collection)) {
            if ((id == -1 || id(item.getAsJsonObject()) == id) && filter.test(item.getAsJsonObject())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The community's own item of a collection whose items may belong to a group. */
    private static JsonObject communityItem(ApiServer server, String collection, int id) {
        return find(server, collection, id, item -> item.get("group").isJsonNull());
    }

    private static JsonObject newest(ApiServer server, String collection, Predicate<JsonObject> filter) {
        JsonObject newest = null;
        for (JsonElement item : server.list(collection)) {
            JsonObject candidate = item.getAsJsonObject();
            if (filter.test(candidate) && (newest == null || FeedApi.seconds(candidate) > FeedApi.seconds(newest))) {
                newest = candidate;
            }
        }
        return newest;
    }

    private static JsonObject utc(String instant) {
        JsonObject utc = new JsonObject();
        utc.addProperty("utc", instant);
        utc.addProperty("utc_formatted", instant.replace("T", " ").replace("Z", "+0000"));
        return utc;
    }

    private static int id(JsonObject item) {
        return item.get("id").getAsInt();
    }

    private static int int_(JsonObject item, String name) {
        return item.get(name).getAsInt();
    }

    private static boolean bool(JsonObject item, String name) {
        return item.has(name) && item.get(name).getAsBoolean();
    }

    private static void remove(JsonArray array, int value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsInt() == value) {
                array.remove(i);
            }
        }
    }
}
