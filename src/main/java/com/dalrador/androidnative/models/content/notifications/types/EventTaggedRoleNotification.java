/*
 * Tells the user about being tagged with a role in an event, using the Event in content_data. It
 * gives the author's avatar, a title naming the author and the event in bold, and an intent to
 * event details built from the event object. The message is always null.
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

public class EventTaggedRoleNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public Event contentData;

    @Override
    public String getAvatar() {
        return contentData != null && contentData.author != null ? contentData.author.getSmallAvatar() : null;
    }

    @Override
    public String getTitle(Context context) {
        // The title needs an author, so an event without one gets a null title. getIntent still
        // opens the event, because it checks only contentData.
        if (contentData != null && contentData.author != null)
            return String.format(context.getResources().getString(R.string.notification_event_tagged_role), StringUtils.wrapWithBoldTag(contentData.author.displayName), StringUtils.wrapWithBoldTag(contentData.title));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null)
            return EventDetailsActivity.newIntent(context, contentData);
        else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
