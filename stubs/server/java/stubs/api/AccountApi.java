/* Part of the API server stand-in: the community this app belongs to, sign-in (the OAuth password
 * and refresh-token grants, and a guest's anonymous sign-in), registration with its verification
 * page (the stand-in of the reCAPTCHA page: it hands out a token by a redirect, as the page does
 * once solved), support details, the gates after sign-in (e-mail and password updates, the
 * walkthrough, the subscription plans), settings (account information, e-mail, password,
 * notifications, blocked members, billing cards), identities and page admins, and push devices.
 *
 * Payments: cards are kept by the Stripe token the app sends; the stand-in knows Stripe's
 * documented test-mode tokens (tok_visa, ...) and no other. No charge can be made here, so a
 * subscription is always answered unpaid (402) and never created. */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

final class AccountApi {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int PASSWORD_MIN = 8;
    /** Stripe's test-mode card tokens: brand (as Stripe's Card names it) and last four digits. */
    private static final Map<String, String[]> TEST_TOKENS = new LinkedHashMap<>();

    static {
        TEST_TOKENS.put("tok_visa", new String[] {"Visa", "4242"});
        TEST_TOKENS.put("tok_mastercard", new String[] {"MasterCard", "4444"});
        TEST_TOKENS.put("tok_amex", new String[] {"American Express", "8431"});
    }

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
        server.route("GET", "support/", call -> {
            if (!appId(server).equals(call.param("app_id"))) {
                return ApiServer.error(404, "not_found", "No community for this app.");
            }
            JsonArray communities = new JsonArray();
            communities.add(server.state().get("community"));
            return new ApiServer.Reply(200, communities);
        });
        server.route("POST", "login/oauth/", call -> login(server, call));
        server.route("POST", "login/", call -> anonymousLogin(server, call));
        server.route("POST", "register/", call -> register(server, call));
        server.route("GET", "register/verification/", call -> verificationPage(server));
        server.route("GET", "register/verification/done/", call -> new ApiServer.Reply(200, "{}"));

        server.route("POST", "notifications/devices/create/", call -> signedIn(server, call, account -> device(server, call, true)));
        server.route("POST", "notifications/devices/delete/", call -> signedIn(server, call, account -> device(server, call, false)));

        server.route("POST", "settings/account/email/update/", call -> signedIn(server, call, account -> updateEmail(server, account, call)));
        server.route("POST", "password/update/", call -> signedIn(server, call, account -> setPassword(account, call)));
        server.route("POST", "settings/account/password/update/", call -> signedIn(server, call, account -> changePassword(account, call)));
        server.route("GET", "settings/membership/update/", call -> signedIn(server, call, account -> information(server, acting(server, call, account))));
        server.route("POST", "settings/membership/update/", call -> signedIn(server, call, account -> saveInformation(server, acting(server, call, account), call)));
        server.route("GET", "settings/membership/notifications/update/", call -> signedIn(server, call, account -> notificationSettings(server, account)));
        server.route("POST", "settings/membership/notifications/update/", call -> signedIn(server, call, account -> saveNotificationSettings(server, account, call)));
        server.route("GET", "settings/device/notifications/update/", call -> deviceNotificationSettings(server, call, false));
        server.route("POST", "settings/device/notifications/update/", call -> deviceNotificationSettings(server, call, true));
        server.route("GET", "settings/memberships/blocked/", call -> signedIn(server, call, account -> blocked(server, account, call)));
        server.route("POST", "account/memberships/(\\d+)/blocked/delete/", call -> signedIn(server, call, account -> unblock(server, account, call)));
        server.route("GET", "settings/billing/cards/", call -> signedIn(server, call, account -> cards(server, account)));
        server.route("POST", "settings/billing/cards/create/", call -> signedIn(server, call, account -> createCard(server, account, call)));
        server.route("POST", "settings/billing/cards/([^/]+)/delete/", call -> signedIn(server, call, account -> deleteCard(server, account, call)));
        server.route("GET", "community/plans/", call -> signedIn(server, call, account -> new ApiServer.Reply(200, server.list("plans"))));
        server.route("POST", "community/plans/subscriptions/create/", call -> signedIn(server, call, account -> subscribe(server, call)));

        server.route("GET", "walkthroughs/(\\d+)/", call -> signedIn(server, call, account -> walkthrough(server, account, call, null)));
        server.route("POST", "walkthroughs/(\\d+)/modules/(\\d+)/next/", call -> signedIn(server, call, account -> walkthrough(server, account, call, "next")));
        server.route("POST", "walkthroughs/(\\d+)/skip/", call -> signedIn(server, call, account -> walkthrough(server, account, call, "skip")));
        server.route("POST", "account/memberships/interests/add/", call -> signedIn(server, call, account -> addInterests(server, account, call)));
        server.route("POST", "community/directory/members/invites/create/", call -> signedIn(server, call, account -> invite(server, account, call)));
        server.route("POST", "settings/membership/avatar/update/", call -> signedIn(server, call, account -> updateAvatar(server, acting(server, call, account), call)));
        server.route("POST", "account/memberships/(\\d+)/followers/(create|delete)/", call -> signedIn(server, call, account -> follow(server, account, call)));
        server.route("GET", "community/directory/", call -> signedIn(server, call, account -> directory(server, account, call)));

        server.route("GET", "account/identities/memberships/pages/", call -> signedIn(server, call, account -> pages(server, account)));
        server.route("POST", "account/identities/switch/", call -> signedIn(server, call, account -> switchIdentity(server, account, call)));
        server.route("GET", "pages/admins/", call -> signedIn(server, call, account -> pageAdmins(server, account, call)));
        server.route("POST", "pages/admins/(\\d+)/delete/", call -> signedIn(server, call, account -> removePageAdmin(server, account, call)));
        server.route("POST", "pages/admins/create/bulk/", call -> signedIn(server, call, account -> promotePageAdmins(server, account, call)));
    }

    private interface AccountHandler {
        ApiServer.Reply handle(JsonObject account);
    }

    /** Answers for a signed-in caller only; an access token that is no longer valid is an invalid grant. */
    private static ApiServer.Reply signedIn(ApiServer server, ApiServer.Call call, AccountHandler handler) {
        JsonObject account = server.account(call);
        String authorization = call.headers.get("authorization");
        if (authorization != null && authorization.startsWith("Bearer ") && !server.accessTokens.containsKey(authorization.substring(7))) {
            return ApiServer.error(401, "invalid_grant", "The access token has expired or was revoked.");
        }
        return account == null ? ApiServer.error(401, "not_authenticated", "Sign in first.") : handler.handle(account);
    }

    static String appId(ApiServer server) {
        return server.state().get("app_id").getAsString();
    }

    // region Sign-in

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
            account = byEmail(server, server.refreshTokens.remove(String.valueOf(call.param("refresh_token"))));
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

    private static JsonObject byEmail(ApiServer server, String email) {
        for (JsonElement item : server.list("accounts")) {
            if (item.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A guest of a public community: a membership with the guest permissions. */
    private static ApiServer.Reply anonymousLogin(ApiServer server, ApiServer.Call call) {
        JsonObject community = server.state().getAsJsonObject("community");
        // unique_id (the MD5 of the device's push token) is sent only once the device has a token.
        if (!appId(server).equals(call.param("app_id")) || !community.get("is_public").getAsBoolean()) {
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
        int id = account.get("membership").getAsInt();
        membership.add("community", server.state().get("community"));
        membership.add("membership", server.find("memberships", id));
        membership.add("permissions", server.state().getAsJsonObject("permissions").get(account.get("permissions").getAsString()));
        JsonObject notifications = new JsonObject();
        notifications.addProperty("count", 0);
        membership.add("notifications", notifications);
        JsonObject progress = progress(server, id);
        if (progress != null) {
            JsonObject initial = new JsonObject();
            initial.add("id", progress.get("walkthrough"));
            initial.add("is_completed", progress.get("completed"));
            JsonObject walkthroughs = new JsonObject();
            walkthroughs.add("initial_walkthrough", initial);
            membership.add("walkthroughs", walkthroughs);
        }
        return membership;
    }

    // endregion

    // region Registration

    /** The verification page: solved, it sends the browser on to a page whose query holds a token. */
    private static ApiServer.Reply verificationPage(ApiServer server) {
        String token = UUID.randomUUID().toString().replace("-", "");
        // A token stays good here until a registration spends it, with no time limit. A token from
        // reCAPTCHA itself lapses two minutes after it is issued, and it too can be verified only
        // once.
        server.list("recaptcha_tokens").add(token);
        return new ApiServer.Reply(302, "").header("Location", server.origin() + "/register/verification/done/?token=" + token);
    }

    private static ApiServer.Reply register(ApiServer server, ApiServer.Call call) {
        JsonObject errors = new JsonObject();
        for (String field : new String[] {"first_name", "last_name", "email", "password1", "password2", "terms"}) {
            if (blank(call.param(field))) {
                fieldError(errors, field, "required", "This field is required.");
            }
        }
        LocalDate birthday = null;
        try {
            birthday = LocalDate.of(Integer.parseInt(call.param("birthday_0")), Integer.parseInt(call.param("birthday_1")) + 1,
                    Integer.parseInt(call.param("birthday_2")));
        } catch (RuntimeException e) {
            fieldError(errors, "birthday", "invalid", "Enter a valid date.");
        }
        if (birthday != null && birthday.isAfter(LocalDate.now().minusYears(13))) {
            fieldError(errors, "birthday", "too_young", "You must be at least 13 years old to register.");
        }
        String email = call.param("email");
        if (!blank(email) && !EMAIL.matcher(email).matches()) {
            fieldError(errors, "email", "invalid", "Enter a valid e-mail address.");
        } else if (!blank(email) && byEmail(server, email) != null) {
            fieldError(errors, "email", "unique", "An account with this e-mail address already exists.");
        }
        String password = call.param("password1");
        if (!blank(password) && password.length() < PASSWORD_MIN) {
            fieldError(errors, "password1", "password_too_short", "This password is too short. It must contain at least 8 characters.");
        }
        if (!blank(password) && !blank(call.param("password2")) && !password.equals(call.param("password2"))) {
            fieldError(errors, "password2", "password_mismatch", "The two password fields didn't match.");
        }
        boolean validationOnly = "on".equals(call.param("is_validation_only"));
        JsonObject community = server.state().getAsJsonObject("community");
        if (errors.size() == 0 && !validationOnly && community.get("use_recaptcha").getAsBoolean()
                && !server.list("recaptcha_tokens").remove(new JsonPrimitive(String.valueOf(call.param("recaptcha_token"))))) {
            fieldError(errors, "__all__", "recaptcha", "Please confirm that you are not a robot.");
        }
        if (errors.size() > 0) {
            JsonObject body = new JsonObject();
            body.add("errors", errors);
            return new ApiServer.Reply(400, body);
        }
        if (validationOnly) {
            return new ApiServer.Reply(200, new JsonObject());
        }

        int id = server.nextId("memberships");
        // What was registered, with the community's defaults: its role for new members, no title, info or tags.
        JsonObject membership = new JsonObject();
        membership.addProperty("id", id);
        membership.addProperty("type", "M");
        membership.addProperty("content_type", "membership");
        membership.addProperty("url", "/members/" + id + "/");
        membership.addProperty("display_name", call.param("first_name").trim() + " " + call.param("last_name").trim());
        membership.addProperty("first_name", call.param("first_name").trim());
        membership.addProperty("last_name", call.param("last_name").trim());
        membership.addProperty("title", "");
        JsonObject standing = new JsonObject();
        standing.addProperty("is_admin", false);
        standing.addProperty("is_member", true);
        standing.addProperty("is_owner", false);
        membership.add("membership", standing);
        for (String flag : new String[] {"default", "can_block", "can_follow"}) {
            membership.addProperty(flag, true);
        }
        for (String flag : new String[] {"is_payment_required", "is_following", "is_blocked", "can_act_as_community", "is_muted"}) {
            membership.addProperty(flag, false);
        }
        membership.add("community_role", community.getAsJsonObject("default_invite_role").get("name"));
        membership.addProperty("info", "");
        membership.add("tags", new JsonArray());
        JsonObject avatar = new JsonObject();
        for (String image : new String[] {"small", "large", "original"}) {
            avatar.addProperty(image, server.origin() + "/media/avatar-" + id + ".png");
        }
        membership.add("avatar", avatar);
        JsonObject image = new JsonObject();
        image.addProperty("universal", server.origin() + "/media/cover-" + id + ".png");
        JsonObject cover = new JsonObject();
        cover.add("image", image);
        membership.add("cover_photo", cover);
        membership.add("stream", new JsonObject());
        server.list("memberships").add(membership);
        JsonObject details = new JsonObject();
        details.addProperty("birthday", birthday.getMonthValue() + "-" + birthday.getDayOfMonth() + "-" + birthday.getYear());
        server.state().getAsJsonObject("details").add(String.valueOf(id), details);

        JsonObject account = new JsonObject();
        account.addProperty("email", email.trim());
        account.addProperty("password", password);
        account.addProperty("membership", id);
        // Active once the e-mail address is verified, through the link the verification e-mail holds.
        account.addProperty("active", false);
        account.add("alerts", new JsonArray());
        account.addProperty("permissions", "member");
        server.list("accounts").add(account);
        if (community.has("initial_walkthrough")) {
            JsonObject progress = new JsonObject();
            progress.addProperty("membership", id);
            progress.add("walkthrough", community.get("initial_walkthrough"));
            progress.addProperty("step", 0);
            progress.addProperty("completed", false);
            server.list("walkthrough_progress").add(progress);
        }
        return new ApiServer.Reply(201, new JsonObject());
    }

    /** Registration's field errors: a list of {code, message} under each field. */
    private static void fieldError(JsonObject errors, String field, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        if (!errors.has(field)) {
            errors.add(field, new JsonArray());
        }
        errors.getAsJsonArray(field).add(error);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // endregion

    // region E-mail and password

    private static ApiServer.Reply updateEmail(ApiServer server, JsonObject account, ApiServer.Call call) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String email = String.valueOf(call.param("email")).trim();
        if (!EMAIL.matcher(email).matches()) {
            errors.put("email", List.of("Enter a valid e-mail address."));
        } else if (byEmail(server, email) != null && byEmail(server, email) != account) {
            errors.put("email", List.of("This e-mail address is already in use."));
        }
        if (!email.equals(String.valueOf(call.param("confirm_email")).trim())) {
            errors.put("confirm_email", List.of("The two e-mail fields didn't match."));
        }
        if (!errors.isEmpty()) {
            return listErrors(errors);
        }
        String old = account.get("email").getAsString();
        for (Map<String, String> emails : List.of(server.accessTokens, server.refreshTokens, server.sessions)) {
            emails.replaceAll((key, value) -> value.equals(old) ? email : value);
        }
        account.addProperty("email", email);
        clearAlert(account, "email");
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** The new password set at sign-in (no old password asked); errors under password1/2. */
    private static ApiServer.Reply setPassword(JsonObject account, ApiServer.Call call) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String password = String.valueOf(call.param("new_password1"));
        if (password.length() < PASSWORD_MIN) {
            errors.put("password1", List.of("This password is too short. It must contain at least 8 characters."));
        }
        if (!password.equals(call.param("new_password2"))) {
            errors.put("password2", List.of("The two password fields didn't match."));
        }
        if (!errors.isEmpty()) {
            return listErrors(errors);
        }
        account.addProperty("password", password);
        clearAlert(account, "password");
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** The password change in settings; its errors are one message per field. */
    private static ApiServer.Reply changePassword(JsonObject account, ApiServer.Call call) {
        JsonObject errors = new JsonObject();
        if (!account.get("password").getAsString().equals(call.param("old_password"))) {
            errors.addProperty("old_password", "Your old password was entered incorrectly.");
        }
        String password = String.valueOf(call.param("new_password1"));
        if (password.length() < PASSWORD_MIN) {
            errors.addProperty("new_password1", "This password is too short. It must contain at least 8 characters.");
        }
        if (!password.equals(call.param("new_password2"))) {
            errors.addProperty("new_password2", "The two password fields didn't match.");
        }
        if (errors.size() > 0) {
            JsonObject body = new JsonObject();
            body.add("errors", errors);
            return new ApiServer.Reply(400, body);
        }
        account.addProperty("password", password);
        return new ApiServer.Reply(200, new JsonObject());
    }

    private static void clearAlert(JsonObject account, String type) {
        JsonArray alerts = account.getAsJsonArray("alerts");
        for (int i = alerts.size() - 1; i >= 0; i--) {
            if (type.equals(alerts.get(i).getAsJsonObject().get("type").getAsString())) {
                alerts.remove(i);
            }
        }
    }

    /** Form errors as lists of messages under each field. */
    private static ApiServer.Reply listErrors(Map<String, List<String>> errors) {
        JsonObject body = new JsonObject();
        body.add("errors", ApiServer.GSON.toJsonTree(errors));
        return new ApiServer.Reply(400, body);
    }

    // endregion

    // region Account information

    /** The membership the caller acts as: the page it switched to, or its own. */
    static JsonObject acting(ApiServer server, ApiServer.Call call, JsonObject account) {
        JsonElement page = server.state().getAsJsonObject("identities").get(session(call));
        return server.find("memberships", page != null ? page.getAsInt() : account.get("membership").getAsInt());
    }

    private static String session(ApiServer.Call call) {
        String cookie = call.headers.get("cookie");
        return cookie != null && cookie.startsWith("sessionid=") ? cookie.substring(10) : "";
    }

    private static JsonObject details(ApiServer server, JsonObject membership) {
        JsonObject all = server.state().getAsJsonObject("details");
        String id = membership.get("id").getAsString();
        if (!all.has(id)) {
            all.add(id, new JsonObject());
        }
        return all.getAsJsonObject(id);
    }

    private static ApiServer.Reply information(ApiServer server, JsonObject membership) {
        JsonObject data = details(server, membership).deepCopy();
        boolean page = "P".equals(membership.get("type").getAsString());
        if (page) {
            data.add("organization_name", membership.get("display_name"));
        } else {
            data.add("first_name", membership.get("first_name"));
            data.add("last_name", membership.get("last_name"));
        }
        data.add("title", membership.get("title"));
        data.add("info", membership.get("info"));
        data.add("tags", membership.get("tags"));
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply saveInformation(ApiServer server, JsonObject membership, ApiServer.Call call) {
        boolean page = "P".equals(membership.get("type").getAsString());
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (page && blank(call.param("organization_name"))) {
            errors.put("name", List.of("This field is required."));
        }
        if (!page) {
            for (String field : new String[] {"first_name", "last_name"}) {
                if (blank(call.param(field))) {
                    errors.put(field, List.of("This field is required."));
                }
            }
            if (!blank(call.param("birthday"))) {
                try {
                    LocalDate.parse(call.param("birthday"), DateTimeFormatter.ofPattern("M-d-yyyy"));
                } catch (DateTimeParseException e) {
                    errors.put("birthday", List.of("Enter a valid date."));
                }
            }
        }
        if (!blank(call.param("url")) && !call.param("url").matches("https?://\\S+")) {
            errors.put("url", List.of("Enter a valid URL."));
        }
        if (!blank(call.param("displayed_email_address")) && !EMAIL.matcher(call.param("displayed_email_address")).matches()) {
            errors.put("displayed_email_address", List.of("Enter a valid e-mail address."));
        }
        if (!errors.isEmpty()) {
            return listErrors(errors);
        }
        JsonObject details = details(server, membership);
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            switch (param.getKey()) {
                case "organization_name":
                    membership.addProperty("display_name", param.getValue().trim());
                    break;
                case "first_name":
                case "last_name":
                case "title":
                case "info":
                    membership.addProperty(param.getKey(), param.getValue().trim());
                    break;
                case "tags":
                    membership.add("tags", ApiServer.GSON.toJsonTree(call.values("tags")));
                    break;
                default:
                    details.addProperty(param.getKey(), param.getValue());
            }
        }
        if (!page) {
            membership.addProperty("display_name", membership.get("first_name").getAsString() + " " + membership.get("last_name").getAsString());
        }
        return information(server, membership);
    }

    private static ApiServer.Reply updateAvatar(ApiServer server, JsonObject membership, ApiServer.Call call) {
        if (blank(call.param("avatar"))) {
            return listErrors(Map.of("avatar", List.of("No image was sent.")));
        }
        String url = server.origin() + "/media/avatar-" + membership.get("id").getAsString() + "-" + UUID.randomUUID() + ".png";
        JsonObject avatar = new JsonObject();
        for (String size : new String[] {"small", "large", "original"}) {
            avatar.addProperty(size, url);
        }
        membership.add("avatar", avatar);
        JsonObject body = new JsonObject();
        body.add("avatar", avatar);
        return new ApiServer.Reply(200, body);
    }

    // endregion

    // region Notification settings

    /** The settings in groups: a title, then each setting's label and its three channels. */
    private static ApiServer.Reply notificationSettings(ApiServer server, JsonObject account) {
        JsonObject choices = choices(server, account);
        JsonArray groups = new JsonArray();
        for (JsonElement item : server.list("notification_settings")) {
            JsonObject group = new JsonObject();
            group.add("title", item.getAsJsonObject().get("title"));
            for (Map.Entry<String, JsonElement> key : item.getAsJsonObject().getAsJsonObject("keys").entrySet()) {
                JsonObject setting = new JsonObject();
                setting.add("label", key.getValue());
                for (String channel : new String[] {"email", "push", "system"}) {
                    JsonElement choice = choices.get(channel + "_on_" + key.getKey());
                    setting.addProperty(channel, choice == null || choice.getAsBoolean());
                }
                group.add(key.getKey(), setting);
            }
            groups.add(group);
        }
        return new ApiServer.Reply(200, groups);
    }

    /** A checked channel comes as "<channel>_on_<key>=on"; one left out is off. */
    private static ApiServer.Reply saveNotificationSettings(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonObject choices = choices(server, account);
        for (JsonElement item : server.list("notification_settings")) {
            for (String key : item.getAsJsonObject().getAsJsonObject("keys").keySet()) {
                for (String channel : new String[] {"email", "push", "system"}) {
                    choices.addProperty(channel + "_on_" + key, "on".equals(call.param(channel + "_on_" + key)));
                }
            }
        }
        return notificationSettings(server, account);
    }

    private static JsonObject choices(ApiServer server, JsonObject account) {
        JsonObject all = server.state().getAsJsonObject("notification_choices");
        String id = account.get("membership").getAsString();
        if (!all.has(id)) {
            all.add(id, new JsonObject());
        }
        return all.getAsJsonObject(id);
    }

    /** A guest's device, known by the uuid (the MD5 of its push token): push on or off. */
    private static ApiServer.Reply deviceNotificationSettings(ApiServer server, ApiServer.Call call, boolean save) {
        String uuid = call.param("uuid");
        if (blank(uuid)) {
            return listErrors(Map.of("uuid", List.of("This field is required.")));
        }
        JsonObject devices = server.state().getAsJsonObject("device_notifications");
        if (save) {
            devices.addProperty(uuid, "on".equals(call.param("anonymous_notification_setting")));
        }
        JsonObject body = new JsonObject();
        body.addProperty("anonymous_notification_settings", !devices.has(uuid) || devices.get(uuid).getAsBoolean());
        return new ApiServer.Reply(200, body);
    }

    private static ApiServer.Reply device(ApiServer server, ApiServer.Call call, boolean create) {
        String deviceId = call.param("device_id");
        if (blank(deviceId) || !appId(server).equals(call.param("app_id"))) {
            return listErrors(Map.of("device_id", List.of("This field is required.")));
        }
        JsonArray devices = server.list("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).getAsJsonObject().get("device_id").getAsString().equals(deviceId)) {
                devices.remove(i);
            }
        }
        if (create) {
            JsonObject device = new JsonObject();
            device.addProperty("device_id", deviceId);
            device.addProperty("device_type", call.param("device_type"));
            device.addProperty("uuid", call.param("uuid"));
            device.add("account", server.account(call).get("email"));
            devices.add(device);
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    // endregion

    // region Blocked members, directory, follows

    private static ApiServer.Reply blocked(ApiServer server, JsonObject account, ApiServer.Call call) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement pair : server.list("blocks")) {
            if (pair.getAsJsonArray().get(0).getAsInt() == account.get("membership").getAsInt()) {
                JsonObject member = server.find("memberships", pair.getAsJsonArray().get(1).getAsInt()).deepCopy();
                member.addProperty("is_blocked", true);
                members.add(member);
            }
        }
        return page(members, call);
    }

    private static ApiServer.Reply unblock(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonArray blocks = server.list("blocks");
        for (int i = 0; i < blocks.size(); i++) {
            JsonArray pair = blocks.get(i).getAsJsonArray();
            if (pair.get(0).getAsInt() == account.get("membership").getAsInt() && pair.get(1).getAsInt() == Integer.parseInt(call.group(1))) {
                blocks.remove(i);
                return new ApiServer.Reply(200, new JsonObject());
            }
        }
        return ApiServer.error(404, "not_found", "This member is not blocked.");
    }

    private static ApiServer.Reply follow(ApiServer server, JsonObject account, ApiServer.Call call) {
        int followed = Integer.parseInt(call.group(1));
        int follower = account.get("membership").getAsInt();
        if (server.find("memberships", followed) == null || followed == follower) {
            return ApiServer.error(404, "not_found", "No such member.");
        }
        JsonArray follows = server.list("follows");
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonArray pair = follows.get(i).getAsJsonArray();
            if (pair.get(0).getAsInt() == follower && pair.get(1).getAsInt() == followed) {
                follows.remove(i);
            }
        }
        if (call.group(2).equals("create")) {
            JsonArray pair = new JsonArray();
            pair.add(follower);
            pair.add(followed);
            follows.add(pair);
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** A membership as the caller sees it: whether it follows it. */
    private static JsonObject seenBy(ApiServer server, JsonObject member, int viewer) {
        JsonObject copy = member.deepCopy();
        copy.addProperty("is_following", FeedApi.follows(server, viewer, member.get("id").getAsInt()));
        copy.remove("owner");
        copy.remove("admins");
        return copy;
    }

    /** The community's members and pages; types in exclude_types and the caller (exclude_self) left out. */
    private static ApiServer.Reply directory(ApiServer server, JsonObject account, ApiServer.Call call) {
        int self = account.get("membership").getAsInt();
        List<String> excluded = call.values("exclude_types");
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement item : server.list("memberships")) {
            JsonObject member = item.getAsJsonObject();
            if (!excluded.contains(member.get("type").getAsString())
                    && !("true".equals(call.param("exclude_self")) && member.get("id").getAsInt() == self)) {
                members.add(seenBy(server, member, self));
            }
        }
        return page(members, call);
    }

    /** One page of a list, as a paginated answer: {data, paginator}. */
    private static ApiServer.Reply page(List<JsonObject> items, ApiServer.Call call) {
        int limit = call.param("limit") == null ? 20 : Integer.parseInt(call.param("limit"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            data.add(items.get(i));
        }
        JsonObject paginator = new JsonObject();
        paginator.addProperty("count", items.size());
        paginator.addProperty("limit", limit);
        paginator.addProperty("page_num", page);
        paginator.addProperty("num_pages", Math.max(1, (items.size() + limit - 1) / limit));
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paginator", paginator);
        return new ApiServer.Reply(200, body);
    }

    // endregion

    // region Billing and subscriptions

    private static ApiServer.Reply cards(ApiServer server, JsonObject account) {
        JsonArray cards = new JsonArray();
        for (JsonElement card : server.list("cards")) {
            if (card.getAsJsonObject().get("owner").getAsInt() == account.get("membership").getAsInt()) {
                JsonObject copy = card.getAsJsonObject().deepCopy();
                copy.remove("owner");
                cards.add(copy);
            }
        }
        return new ApiServer.Reply(200, cards);
    }

    private static ApiServer.Reply createCard(ApiServer server, JsonObject account, ApiServer.Call call) {
        String[] card = TEST_TOKENS.get(String.valueOf(call.param("stripe_token")));
        if (card == null) {
            return ApiServer.error(400, "invalid_token", "The card token is not valid.");
        }
        JsonObject membership = server.find("memberships", account.get("membership").getAsInt());
        JsonObject created = new JsonObject();
        created.addProperty("id", "card_" + UUID.randomUUID().toString().substring(0, 8));
        created.addProperty("owner", membership.get("id").getAsInt());
        created.addProperty("type", card[0]);
        created.addProperty("last4", card[1]);
        created.addProperty("exp_month", 12);
        created.addProperty("exp_year", LocalDate.now().getYear() + 3);
        created.add("name", membership.get("display_name"));
        server.list("cards").add(created);
        return new ApiServer.Reply(201, created);
    }

    private static ApiServer.Reply deleteCard(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonArray cards = server.list("cards");
        for (int i = 0; i < cards.size(); i++) {
            JsonObject card = cards.get(i).getAsJsonObject();
            if (card.get("id").getAsString().equals(call.group(1)) && card.get("owner").getAsInt() == account.get("membership").getAsInt()) {
                cards.remove(i);
                return new ApiServer.Reply(200, new JsonObject());
            }
        }
        return ApiServer.error(404, "not_found", "No such card.");
    }

    /** No payment can be taken here: every subscription is answered unpaid, none is created. */
    private static ApiServer.Reply subscribe(ApiServer server, ApiServer.Call call) {
        if (call.param("plan") == null || server.find("plans", Integer.parseInt(call.param("plan"))) == null) {
            return ApiServer.error(404, "not_found", "No such plan.");
        }
        if (blank(call.param("stripe_token"))) {
            return ApiServer.error(400, "invalid_token", "A card is required.");
        }
        return ApiServer.error(402, "payment_required", "The payment could not be taken, so the subscription was not created.");
    }

    // endregion

    // region Walkthrough

    private static JsonObject progress(ApiServer server, int membership) {
        for (JsonElement item : server.list("walkthrough_progress")) {
            if (item.getAsJsonObject().get("membership").getAsInt() == membership) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Shows the walkthrough at the member's step; "next" completes (or skips) the step, "skip" the whole. */
    private static ApiServer.Reply walkthrough(ApiServer server, JsonObject account, ApiServer.Call call, String action) {
        int member = account.get("membership").getAsInt();
        JsonObject walkthrough = server.find("walkthroughs", Integer.parseInt(call.group(1)));
        JsonObject progress = progress(server, member);
        if (walkthrough == null || progress == null || progress.get("walkthrough").getAsInt() != walkthrough.get("id").getAsInt()) {
            return ApiServer.error(404, "not_found", "No such walkthrough.");
        }
        JsonArray modules = walkthrough.getAsJsonArray("modules");
        int step = progress.get("step").getAsInt();
        if ("next".equals(action)) {
            if (progress.get("completed").getAsBoolean() || modules.get(step).getAsJsonObject().get("id").getAsInt() != Integer.parseInt(call.group(2))) {
                return ApiServer.error(400, "invalid_module", "This is not the current step.");
            }
            if ("on".equals(call.param("is_skipped"))) {
                if (!progress.has("skipped")) {
                    progress.add("skipped", new JsonArray());
                }
                progress.getAsJsonArray("skipped").add(modules.get(step).getAsJsonObject().get("id"));
            }
            step++;
            progress.addProperty("step", step);
            progress.addProperty("completed", step >= modules.size());
        } else if ("skip".equals(action)) {
            progress.addProperty("completed", true);
        }
        boolean completed = progress.get("completed").getAsBoolean();
        JsonObject body = new JsonObject();
        body.add("id", walkthrough.get("id"));
        body.add("name", walkthrough.get("name"));
        body.add("description", walkthrough.get("description"));
        body.addProperty("content_type", "walkthrough");
        body.addProperty("type", "initial");
        body.addProperty("total", modules.size());
        body.addProperty("is_completed", completed);
        body.addProperty("state", completed ? "completed" : "in_progress");
        body.add("current_module", completed ? JsonNull.INSTANCE : module(server, modules.get(step).getAsJsonObject(), step, member));
        return new ApiServer.Reply(200, body);
    }

    private static JsonObject module(ApiServer server, JsonObject definition, int index, int member) {
        JsonObject module = new JsonObject();
        for (String key : new String[] {"id", "module_type", "name", "description"}) {
            module.add(key, definition.get(key));
        }
        module.addProperty("order_index", index);
        module.addProperty("content_type", "walkthroughmodule");
        JsonArray data = new JsonArray();
        if ("N".equals(definition.get("module_type").getAsString())) {
            JsonArray chosen = chosenInterests(server, member);
            for (JsonElement name : server.state().getAsJsonObject("interests").getAsJsonArray("featured")) {
                JsonObject interest = new JsonObject();
                interest.add("name", name);
                interest.addProperty("is_selected", chosen.contains(name));
                data.add(interest);
            }
        } else if (definition.has("featured")) {
            for (JsonElement id : definition.getAsJsonArray("featured")) {
                if (id.getAsInt() != member) {
                    data.add(seenBy(server, server.find("memberships", id.getAsInt()), member));
                }
            }
        }
        JsonObject featured = new JsonObject();
        featured.add("data", data);
        module.add("featured_entries", featured);
        return module;
    }

    private static JsonArray chosenInterests(ApiServer server, int member) {
        JsonObject interests = server.state().getAsJsonObject("interests");
        if (!interests.has("chosen")) {
            interests.add("chosen", new JsonObject());
        }
        JsonObject chosen = interests.getAsJsonObject("chosen");
        if (!chosen.has(String.valueOf(member))) {
            chosen.add(String.valueOf(member), new JsonArray());
        }
        return chosen.getAsJsonArray(String.valueOf(member));
    }

    private static ApiServer.Reply addInterests(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonArray chosen = chosenInterests(server, account.get("membership").getAsInt());
        for (String word : call.values("words")) {
            if (!blank(word) && !chosen.contains(new JsonPrimitive(word.trim()))) {
                chosen.add(word.trim());
            }
        }
        return new ApiServer.Reply(200, new JsonObject());
    }

    /** A formset of invites: form-N-email and form-N-permission_role, with form-TOTAL_FORMS. */
    private static ApiServer.Reply invite(ApiServer server, JsonObject account, ApiServer.Call call) {
        int total;
        try {
            total = Integer.parseInt(call.param("form-TOTAL_FORMS"));
        } catch (NumberFormatException e) {
            return listErrors(Map.of("__all__", List.of("The form is incomplete.")));
        }
        JsonObject role = server.state().getAsJsonObject("community").getAsJsonObject("default_invite_role");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (int i = 0; i < total; i++) {
            if (!EMAIL.matcher(String.valueOf(call.param("form-" + i + "-email"))).matches()) {
                errors.put("form-" + i + "-email", List.of("Enter a valid e-mail address."));
            }
            if (!role.get("id").getAsString().equals(call.param("form-" + i + "-permission_role"))) {
                errors.put("form-" + i + "-permission_role", List.of("Select a valid role."));
            }
        }
        if (total == 0 || !errors.isEmpty()) {
            return listErrors(errors.isEmpty() ? Map.of("__all__", List.of("Enter at least one e-mail address.")) : errors);
        }
        for (int i = 0; i < total; i++) {
            JsonObject invite = new JsonObject();
            invite.addProperty("email", call.param("form-" + i + "-email"));
            invite.add("role", role.get("id"));
            invite.add("invited_by", account.get("membership"));
            server.list("invites").add(invite);
        }
        return new ApiServer.Reply(201, new JsonObject());
    }

    // endregion

    // region Identities and page admins

    static boolean isPageAdmin(JsonObject page, int member) {
        return page != null && page.has("admins") && page.getAsJsonArray("admins").contains(new JsonPrimitive(member));
    }

    private static JsonObject pageMembership(ApiServer server, JsonObject page) {
        JsonObject membership = new JsonObject();
        membership.add("community", server.state().get("community"));
        JsonObject copy = page.deepCopy();
        copy.remove("owner");
        copy.remove("admins");
        membership.add("membership", copy);
        membership.add("permissions", server.state().getAsJsonObject("permissions").get("member"));
        return membership;
    }

    /** The pages that the account's own membership administers. */
    private static ApiServer.Reply pages(ApiServer server, JsonObject account) {
        JsonArray pages = new JsonArray();
        for (JsonElement item : server.list("memberships")) {
            if (isPageAdmin(item.getAsJsonObject(), account.get("membership").getAsInt())) {
                pages.add(pageMembership(server, item.getAsJsonObject()));
            }
        }
        return new ApiServer.Reply(200, pages);
    }

    /** Acting as a page (page_membership_id) or as the community (act_as_community=on), for this session. */
    private static ApiServer.Reply switchIdentity(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonObject identities = server.state().getAsJsonObject("identities");
        JsonObject own = server.find("memberships", account.get("membership").getAsInt());
        if (call.param("page_membership_id") != null) {
            JsonObject page = server.find("memberships", Integer.parseInt(call.param("page_membership_id")));
            if (!isPageAdmin(page, own.get("id").getAsInt())) {
                return ApiServer.error(400, "not_page_admin", "You can't act as this page.");
            }
            identities.add(session(call), page.get("id"));
            return new ApiServer.Reply(200, pageMembership(server, page));
        }
        if ("on".equals(call.param("act_as_community"))
                && server.state().getAsJsonObject("community").get("id").getAsString().equals(call.param("community_id"))
                && own.get("can_act_as_community").getAsBoolean()) {
            identities.remove(session(call));
            return new ApiServer.Reply(200, dalradorMembership(server, account));
        }
        return ApiServer.error(400, "invalid_identity", "You can't act as this identity.");
    }

    /** The page that the session acts as, if the account administers it; else null. */
    private static JsonObject actingPage(ApiServer server, ApiServer.Call call, JsonObject account) {
        JsonObject page = acting(server, call, account);
        return isPageAdmin(page, account.get("membership").getAsInt()) ? page : null;
    }

    private static ApiServer.Reply pageAdmins(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonObject page = actingPage(server, call, account);
        if (page == null) {
            return ApiServer.error(400, "not_acting_as_page", "Switch to a page first.");
        }
        List<JsonObject> admins = new ArrayList<>();
        for (JsonElement id : page.getAsJsonArray("admins")) {
            JsonObject admin = seenBy(server, server.find("memberships", id.getAsInt()), account.get("membership").getAsInt());
            admin.getAsJsonObject("membership").addProperty("is_owner", id.getAsInt() == page.get("owner").getAsInt());
            admin.getAsJsonObject("membership").addProperty("is_admin", true);
            admins.add(admin);
        }
        return page(admins, call);
    }

    private static ApiServer.Reply removePageAdmin(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonObject page = actingPage(server, call, account);
        JsonPrimitive admin = new JsonPrimitive(Integer.parseInt(call.group(1)));
        if (page == null || !page.getAsJsonArray("admins").contains(admin)) {
            return ApiServer.error(404, "not_found", "No such admin of this page.");
        }
        if (page.get("owner").equals(admin)) {
            return ApiServer.error(400, "owner", "The owner of a page can't be removed.");
        }
        page.getAsJsonArray("admins").remove(admin);
        return new ApiServer.Reply(200, new JsonObject());
    }

    private static ApiServer.Reply promotePageAdmins(ApiServer server, JsonObject account, ApiServer.Call call) {
        JsonObject page = actingPage(server, call, account);
        if (page == null) {
            return ApiServer.error(400, "not_acting_as_page", "Switch to a page first.");
        }
        List<String> ids = call.values("membership_ids");
        for (String id : ids) {
            JsonObject member = server.find("memberships", Integer.parseInt(id));
            if (member == null || !"M".equals(member.get("type").getAsString())) {
                return listErrors(Map.of("membership_ids", List.of("Select members of the community.")));
            }
        }
        for (String id : ids) {
            if (!page.getAsJsonArray("admins").contains(new JsonPrimitive(Integer.parseInt(id)))) {
                page.getAsJsonArray("admins").add(Integer.parseInt(id));
            }
        }
        return ids.isEmpty() ? listErrors(Map.of("membership_ids", List.of("This field is required.")))
                : new ApiServer.Reply(201, new JsonObject());
    }

    // endregion
}
