/*
 * Check-in payload from Gson whose getters return display strings or null. The author name falls
 * back to the group name, but the avatar uses only the author.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Location;

public class CheckinContentData {

    @Nullable
    public Membership author;

    @Nullable
    public Group group;

    @Nullable
    public Location location;

    public String getSmallAuthorAvatar() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        }
        return null;
    }

    /**
     * An author with a null or empty name falls through to the group. For example, author "" and
     * group "Runners" yields "Runners".
     */
    public String getAuthorName() {
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        } else if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        }
        return null;
    }

    public String getGroupName() {
        if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        }
        return null;
    }

    /**
     * An empty location name is reported as null. The location's getter is called up to three
     * times, so it is read once per call.
     */
    public String getLocationName() {
        if (location != null && location.getLocationName() != null && !location.getLocationName().isEmpty()) {
            return location.getLocationName();
        }
        return null;
    }
}
