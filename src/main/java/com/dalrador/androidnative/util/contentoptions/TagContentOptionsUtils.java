/*
 * Returns the actions for a tag. The list can only ever hold REPORT, which is added when the
 * current user may flag content.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class TagContentOptionsUtils {

    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum TagContentOptions {
        REPORT
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private TagContentOptionsUtils() {
        // Reachable only by reflection; throwing keeps the class static-only.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * The result is either empty or holds REPORT alone, and it depends only on
     * PermissionUtils.canFlagContent(). A new list is made on each call.
     */
    public static ArrayList<TagContentOptions> getContentOptions(Tag tag) {
        ArrayList<TagContentOptions> tagContentOptions;

        tagContentOptions = new ArrayList<>();

        // Add options based on permission and affiliation of user
        if (PermissionUtils.canFlagContent()) {
            tagContentOptions.add(TagContentOptions.REPORT);
        }

        return tagContentOptions;
    }
}
