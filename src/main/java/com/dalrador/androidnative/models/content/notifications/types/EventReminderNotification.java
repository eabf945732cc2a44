/*
 * Builds a reminder for an event from the Event in content_data. The title embeds the event title
 * in bold, and the message is the event's start date formatted by TimestampUtils. The intent opens
 * event details with the whole event object.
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
import com.dalrador.androidnative.util.TimestampUtils;
import com.google.gson.annotations.SerializedName;

public class EventReminderNotification extends Notification {
    @SerializedName("content_data")
    @Nullable
    public Event contentData;

    @Override
    public String getAvatar() {
        // Needs both the event and its author, so an event without an author yields no avatar even
        // though it exists.
        return contentData != null && contentData.author != null ? contentData.author.getSmallAvatar() : null;
    }

    @Override
    public String getMessage(Context context) {
        // Formatting runs only when the event has a datetime block. The start value and isAllDay
        // go to the formatter together, and the message is null otherwise.
        return contentData != null && contentData.datetime != null ? TimestampUtils.getEventDate(context, contentData.datetime.getStartDatetime(), contentData.isAllDay) : null;
    }

    @Override
    public String getTitle(Context context) {
        // Unlike the avatar, the title needs only the event, not its author.
        return contentData != null ? String.format(context.getResources().getString(R.string.notification_event_reminder), StringUtils.wrapWithBoldTag(contentData.title)) : null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null)
            return EventDetailsActivity.newIntent(context, contentData);
        else
            return null;
    }
}
