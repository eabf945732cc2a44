/*
 * Announces a new community event from a Gson-filled Event payload. The avatar prefers the event's
 * thumbnail, the title bolds the community display name, and the message is the event title. The
 * intent opens the event detail screen as community content. Each getter returns null when the
 * payload is missing.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.EventDetailsActivity;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a new event from the community
 */
public class CommunityEventNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public Event contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)  {
            // The thumbnail is used when non-null; for example, an event without a thumbnail shows
            // the community avatar instead.
            return contentData.getThumbnailImage()!= null ? contentData.getThumbnailImage() : Dalrador.getCommunityAvatar();
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null) {
            return contentData.title;
        }

        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            return String.format(context.getResources().getString(R.string.notification_community_event), StringUtils.wrapWithBoldTag(Dalrador.getCommunityDisplayName()));
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            // The last two arguments are fixed: -1 and true for community content.
            return EventDetailsActivity.newIntent(context, contentData.id, -1, true);
        }

        return null;
    }

}
