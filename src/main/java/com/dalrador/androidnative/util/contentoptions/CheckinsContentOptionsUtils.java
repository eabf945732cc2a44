package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class CheckinsContentOptionsUtils {

    private CheckinsContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used in the views.
     *
     * @param checkin The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<CheckinsContentOptions> getContentOptions(Checkin checkin) {
        // Delete depends on the checkin and its group; report depends on global permission only.
        ArrayList<CheckinsContentOptions> options = new ArrayList<>();

        // The checkin's group may be null.
        if (PermissionUtils.canDeleteCheckins(checkin, checkin.group)) {
            options.add(CheckinsContentOptions.DELETE);
        }

        if (PermissionUtils.canFlagContent()) {
            options.add(CheckinsContentOptions.REPORT);
        }

        return options;
    }

    public enum CheckinsContentOptions {
        REPORT,
        DELETE
    }
}
