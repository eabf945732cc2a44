/* Part of the API server stand-in: groups, events, check-ins, forums, polls, leaderboards and announcements. */
package stubs.api;

final class GroupsApi {
    private GroupsApi() {
    }

    static void register(ApiServer server) {
        server.seed("groups.json");
    }
}
