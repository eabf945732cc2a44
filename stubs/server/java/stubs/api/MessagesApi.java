/* Part of the API server stand-in: messages, message threads, notifications and the messaging socket. */
package stubs.api;

final class MessagesApi {
    private MessagesApi() {
    }

    static void register(ApiServer server) {
        server.seed("messages.json");
    }
}
