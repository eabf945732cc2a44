/*
 * Event invitation payload from Gson. The inviter comes from the from_membership key and supplies
 * the author name and avatar, while the event supplies its title. Each getter returns null when
 * its source is missing.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Event;
import com.google.gson.annotations.SerializedName;

public class EventInviteContentData {

    @Nullable
    public Event event;

    @Nullable
    @SerializedName("from_membership")
    public Membership fromMembership;

    public String getAuthorName() {
        if (fromMembership != null && fromMembership.displayName != null && !fromMembership.displayName.isEmpty()) {
            return fromMembership.displayName;
        }
        return null;
    }

    public String getSmallAuthorAvatar() {
        if (fromMembership != null && fromMembership.getSmallAvatar() != null) {
            return fromMembership.getSmallAvatar();
        }
        return null;
    }

    /**
     * A missing or empty title gives null, so callers must handle an unnamed event.
     */
    public String getEventName() {
        if (event != null && event.title != null && !event.title.isEmpty()) {
            return event.title;
        }
        return null;
    }
}
