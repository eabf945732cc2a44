package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class ForumContentOptionsUtils {

    private ForumContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used in the views.
     *
     * @param content The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<ForumContentOptions> getContentOptions(Forum content) {
        // The forum argument is unused; both checks are global permissions.
        ArrayList<ForumContentOptions> options = new ArrayList<>();

        if (PermissionUtils.canDeleteForum()) {
            options.add(ForumContentOptions.DELETE);
        }

        if (PermissionUtils.canFlagContent()) {
            options.add(ForumContentOptions.REPORT);
        }

        return options;
    }

    public enum ForumContentOptions {
        REPORT,
        DELETE
    }
}
