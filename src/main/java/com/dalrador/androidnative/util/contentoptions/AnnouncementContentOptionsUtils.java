package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class AnnouncementContentOptionsUtils {

    private AnnouncementContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used for the content objects' view.
     *
     * @param content The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<AnnouncementContentOptions> getContentOptions(Announcement content) {
        // Only delete is possible, decided just by the announcement's group; the list may be
        // empty.
        ArrayList<AnnouncementContentOptions> options = new ArrayList<>();

        // Only the group is passed, not the announcement itself.
        if (PermissionUtils.canDeleteAnnouncement(content.group)) {
            options.add(AnnouncementContentOptions.DELETE);
        }

        return options;
    }

    public enum AnnouncementContentOptions {
        DELETE
    }
}
