/*
 * Picks the actions for a stream from its online state, its author and its group, together with
 * answers from PermissionUtils. DELETE is tied to an offline stream and TERMINATE to an online
 * one, so the two never appear in the same list.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class StreamContentOptionsUtils {

    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum StreamContentOptions {
        SHARE,
        DELETE,
        REPORT,
        TERMINATE
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private StreamContentOptionsUtils() {
        // Reachable only by reflection; throwing keeps the class static-only.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * A null stream is allowed and yields an empty list. Otherwise the entries follow the order
     * SHARE, DELETE, REPORT, TERMINATE.
     */
    public static ArrayList<StreamContentOptions> getContentOptions(Stream stream) {
        ArrayList<StreamContentOptions> streamContentOptions;
        boolean isAdmin;

        streamContentOptions = new ArrayList<>();

        if (stream != null) {
            // Content without an author
            isAdmin = stream.author == null;

            // Add options based on permission and affiliation of user
            if (PermissionUtils.canShareContent(stream.group, true, null, true)) {
                streamContentOptions.add(StreamContentOptions.SHARE);
            }
            // isOnline is tested first, so canDeleteStream is not called at all for a live stream.
            // The isAdmin value passed in is simply true when the stream has no author.
            if (!stream.isOnline && PermissionUtils.canDeleteStream(stream, stream.group, isAdmin)) {
                streamContentOptions.add(StreamContentOptions.DELETE);
            }
            if (PermissionUtils.canFlagContent()) {
                streamContentOptions.add(StreamContentOptions.REPORT);
            }
            // Example: a live stream, viewed by a user who may flag and terminate, gives REPORT
            // then TERMINATE, plus SHARE if sharing is allowed. Once the stream is offline, the
            // same user may see DELETE in place of TERMINATE.
            if (stream.isOnline && PermissionUtils.canTerminateStream()) {
                streamContentOptions.add(StreamContentOptions.TERMINATE);
            }
        }

        return streamContentOptions;
    }

}
