/*
 * Presents an event notification from the Event parsed out of content_data. The avatar prefers the
 * event thumbnail. The title string is chosen by whether the event has an author or only a group,
 * and the message is the event title. The intent opens event details by id.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.EventDetailsActivity;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class EventNotification extends Notification {
    @SerializedName("content_data")
    @Nullable
    public Event contentData;

    @Override
    public String getAvatar() {
        // Falls back to the author's small avatar only when the thumbnail getter returns null.
        // getThumbnailImage is called twice, once to test and once to return.
        if (contentData != null)
            return contentData.getThumbnailImage() != null ? contentData.getThumbnailImage() : contentData.getSmallAuthorAvatar();
        else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null)
            return contentData.title;
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            // An author wins over a group, so an event with both uses the author-based string.
            // With neither, control falls through to the final null.
            if (contentData.author != null)
                return String.format(context.getResources().getString(R.string.notification_event), StringUtils.wrapWithBoldTag(contentData.author.displayName));
            else if (contentData.group != null)
                return String.format(context.getResources().getString(R.string.notification_group_event), StringUtils.wrapWithBoldTag(contentData.group.displayName));
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // Events outside a group send -1 as the group id, and the last flag is always false here.
        if (contentData != null)
            return EventDetailsActivity.newIntent(context, contentData.id, contentData.group != null ? contentData.group.id : -1, false);
        else
            return null;
    }
}
