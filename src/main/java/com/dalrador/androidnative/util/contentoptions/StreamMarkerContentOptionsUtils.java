/*
 * Returns the actions for a marker on a stream, DELETE then EDIT. Each one is gated by a
 * PermissionUtils check that receives both the stream and the stream's group.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class StreamMarkerContentOptionsUtils {

    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum StreamMarkerContentOptions {
        DELETE,
        EDIT
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private StreamMarkerContentOptionsUtils() {
        // Reachable only by reflection; throwing keeps the class static-only.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * There is no null check here: stream.group is read in the first test, so the caller must pass
     * a non-null stream. The list comes back empty when both checks fail.
     */
    public static ArrayList<StreamMarkerContentOptions> getContentOptions(Stream stream) {
        ArrayList<StreamMarkerContentOptions> streamMarkerContentOptions;

        streamMarkerContentOptions = new ArrayList<>();

        // Add options based on permission and affiliation of user
        if (PermissionUtils.canDeleteStreamMarker(stream, stream.group)) {
            streamMarkerContentOptions.add(StreamMarkerContentOptions.DELETE);
        }
        // EDIT is tested separately from DELETE, so a user may get either option, both, or
        // neither.
        if (PermissionUtils.canEditStreamMarker(stream, stream.group)) {
            streamMarkerContentOptions.add(StreamMarkerContentOptions.EDIT);
        }

        return streamMarkerContentOptions;
    }

}
