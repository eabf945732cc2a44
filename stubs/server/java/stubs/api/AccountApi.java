/* Part of the API server stand-in: the community this app belongs to, sign-in (the OAuth password
 * and refresh-token grants, and a guest's anonymous sign-in), open registration and push devices. */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountApi {
    private AccountApi() {
    }

    static void register(ApiServer server) {
        server.route("GET", "apps/([^/]+)/community/", call -> call.group(1).equals(appId(server))
                ? new ApiServer.Reply(200, server.state().get("community"))
                : ApiServer.error(404, "not_found", "No community for this app."));
        server.route("GET", "register/communities/", call -> {
            JsonArray communities = new JsonArray();
            if (appId(server).equals(call.param("app_id")) && server.state().get("registration_open").getAsBoolean()) {
                communities.add(server.state().get("community"));
            }
            return new ApiServer.Reply(200, communities);
        });
        server.route("POST", "login/oauth/", call -> login(server, call));
        server.route("POST", "login/", call -> anonymousLogin(server, call));
        // Added for the feed's jobs (posting as the community): the identities a member may switch to.
        server.route("GET", "account/identities/memberships/pages/", call -> server.account(call) == null
                ? ApiServer.error(401, "not_authenticated", "Sign in first.")
                : new ApiServer.Reply(200, new JsonArray()));
        server.route("POST", "account/identities/switch/", call -> switchIdentity(server, call));
        server.route("POST", "notifications/devices/(create|delete)/", call -> server.account(call) == null
                ? ApiServer.error(401, "not_authenticated", "Sign in first.")
                : new ApiServer.Reply(200, new JsonObject()));
    }

    /** Acting as the community: the member's own membership, if it may act as the community, with its permissions. */
    private static ApiServer.Reply switchIdentity(ApiServer server, ApiServer.Call call) {
        JsonObject account = server.account(call);
        JsonObject member = server.member(call);
        if (account == null || member == null) {
            return ApiServer.error(401, "not_authenticated", "Sign in first.");
        }
        if (!"on".equals(call.param("act_as_community"))
                || !String.valueOf(server.state().getAsJsonObject("community").get("id")).equals(call.param("community_id"))
                || !member.get("can_act_as_community").getAsBoolean()) {
            return ApiServer.error(403, "permission_denied", "You can't act as this community.");
        }
        return new ApiServer.Reply(200, dalradorMembership(server, account));
    }

    static String appId(ApiServer server) {
        return server.state().get("app_id").getAsString();
    }

    private static ApiServer.Reply login(ApiServer server, ApiServer.Call call) {
        if (!appId(server).equals(call.param("app_id"))) {
            return ApiServer.error(400, "invalid_client", "Unknown app.");
        }
        JsonObject account = null;
        if ("password".equals(call.param("grant_type"))) {
            for (JsonElement item : server.list("accounts")) {
                JsonObject candidate = item.getAsJsonObject();
                if (candidate.get("email").getAsString().equalsIgnoreCase(String.valueOf(call.param("username")))
                        && candidate.get("password").getAsString().equals(call.param("password"))) {
                    account = candidate;
                }
            }
        } else if ("refresh_token".equals(call.param("grant_type"))) {
            String email = server.refreshTokens.remove(String.valueOf(call.param("refresh_token")));
            for (JsonElement item : server.list("accounts")) {
                if (item.getAsJsonObject().get("email").getAsString().equals(email)) {
                    account = item.getAsJsonObject();
                }
            }
        } else {
            return ApiServer.error(400, "unsupported_grant_type", "Unsupported grant type.");
        }
        if (account == null) {
            return ApiServer.error(400, "invalid_credentials", "The e-mail address or password is incorrect.");
        }
        if (!account.get("active").getAsBoolean()) {
            return ApiServer.error(400, "inactive_account", "Verify your e-mail address first.");
        }
        String email = account.get("email").getAsString();
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        String session = UUID.randomUUID().toString();
        server.accessTokens.put(accessToken, email);
        server.refreshTokens.put(refreshToken, email);
        server.sessions.put(session, email);

        JsonObject body = new JsonObject();
        body.addProperty("access_token", accessToken);
        body.addProperty("refresh_token", refreshToken);
        body.addProperty("expires_in", 36000);
        body.add("alerts", account.get("alerts"));
        JsonArray memberships = new JsonArray();
        if (!account.get("membership").isJsonNull()) {
            memberships.add(dalradorMembership(server, account));
        }
        body.add("memberships", memberships);
        return new ApiServer.Reply(200, body).header("Set-Cookie", "sessionid=" + session + "; Path=/");
    }

    /** A guest of a public community: a session, and a membership with the guest permissions. */
    private static ApiServer.Reply anonymousLogin(ApiServer server, ApiServer.Call call) {
        JsonObject community = server.state().getAsJsonObject("community");
        if (!appId(server).equals(call.param("app_id")) || call.param("unique_id") == null
                || !community.get("is_public").getAsBoolean()) {
            return ApiServer.error(400, "invalid_client", "Guests can't browse this community.");
        }
        JsonObject membership = new JsonObject();
        membership.add("community", community);
        membership.add("permissions", server.state().getAsJsonObject("permissions").get("guest"));
        JsonArray memberships = new JsonArray();
        memberships.add(membership);
        JsonObject body = new JsonObject();
        body.add("memberships", memberships);
        return new ApiServer.Reply(200, body);
    }

    /** What the app reads as DalradorMembership: the community, the member and its permissions. */
    static JsonObject dalradorMembership(ApiServer server, JsonObject account) {
        JsonObject membership = new JsonObject();
        membership.add("community", server.state().get("community"));
        membership.add("membership", server.find("memberships", account.get("membership").getAsInt()));
        membership.add("permissions", server.state().getAsJsonObject("permissions").get(account.get("permissions").getAsString()));
        JsonObject notifications = new JsonObject();
        notifications.addProperty("count", 0);
        membership.add("notifications", notifications);
        if (account.has("walkthroughs")) {
            membership.add("walkthroughs", account.get("walkthroughs"));
        }
        return membership;
    }
}
