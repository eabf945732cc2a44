package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class EventContentOptionsUtils {

    private EventContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used for the content objects' view.
     *
     * @param event The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<EventContentOptions> getContentOptions(Event event) {
        ArrayList<EventContentOptions> options = new ArrayList<>();

        // Sharing is offered only for events not in a group, and the permission check runs first
        // regardless.
        if (PermissionUtils.canShareContent(event.group, false, null, false) && event.group == null) {
            options.add(EventContentOptions.SHARE);
        }

        if (PermissionUtils.canDeleteEvent(event, event.group)) {
            options.add(EventContentOptions.DELETE);
        }

        if (PermissionUtils.canFlagContent()) {
            options.add(EventContentOptions.REPORT);
        }

        return options;
    }

    public enum EventContentOptions {
        REPORT,
        DELETE,
        SHARE
    }
}
