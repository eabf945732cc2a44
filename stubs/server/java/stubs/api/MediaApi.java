/* Part of the API server stand-in: albums, media, drive, profiles, the community and brand profiles, the directory and search. */
package stubs.api;

final class MediaApi {
    private MediaApi() {
    }

    static void register(ApiServer server) {
        server.seed("media.json");
    }
}
