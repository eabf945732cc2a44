/* Part of the API server stand-in: streams and their chat socket, the store, subscriptions and billing cards. */
package stubs.api;

final class StreamsApi {
    private StreamsApi() {
    }

    static void register(ApiServer server) {
        server.seed("streams.json");
    }
}
