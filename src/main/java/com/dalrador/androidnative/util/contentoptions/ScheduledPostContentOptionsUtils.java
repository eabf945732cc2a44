/*
 * Returns the fixed actions for a scheduled post: EDIT followed by CANCEL, with no permission
 * checks and no input.
 */
package com.dalrador.androidnative.util.contentoptions;

import java.util.ArrayList;

public class ScheduledPostContentOptionsUtils {

    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum SchedulePostContentOptions {
        EDIT,
        CANCEL
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */

    /**
     * Private constructor. Use static methods instead.
     */
    private ScheduledPostContentOptionsUtils() {
        // Reachable only by reflection; throwing keeps the class limited to its static method.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Every call yields the same two entries in the same order. The list is allocated fresh each
     * time, so a caller can change it safely.
     */
    public static ArrayList<SchedulePostContentOptions> getContentOptions() {
        ArrayList<SchedulePostContentOptions> scheduledPostContentOptions;

        scheduledPostContentOptions = new ArrayList<>();

        scheduledPostContentOptions.add(SchedulePostContentOptions.EDIT);
        scheduledPostContentOptions.add(SchedulePostContentOptions.CANCEL);

        return scheduledPostContentOptions;
    }

}
