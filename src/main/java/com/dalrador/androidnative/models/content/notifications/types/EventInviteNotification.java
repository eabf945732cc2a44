/*
 * Maps an event invitation to display data. The inviting author supplies the small avatar, and the
 * title names both inviter and event in bold. The intent opens event details for the nested event
 * object. The message is always null, so the row carries no body text.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.EventDetailsActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.EventInviteContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Invitation to an event; a payload without content_data makes every getter return null.
 */
public class EventInviteNotification extends Notification {
    @SerializedName("content_data")
    public EventInviteContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData == null) {
            return null;
        }
        return contentData.getSmallAuthorAvatar();
    }

    @Override
    public String getTitle(Context context) {
        if (contentData == null) {
            return null;
        }
        // The two bold arguments fill the format string in order: author name first, then event
        // name.
        return String.format(context.getResources().getString(R.string.notification_event_invite), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(contentData.getEventName()));
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData == null) {
            return null;
        }
        // Passes the whole nested event object rather than its id, and contentData.event itself is
        // not checked for null here.
        return EventDetailsActivity.newIntent(context, contentData.event);
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
