/*
 * Presents a broadcast announcement from the Gson-filled Announcement payload. The avatar is the
 * author's small avatar, and the title fills the broadcast string with the bolded author display
 * name. The message body is the announcement's own title, and the intent opens the announcement
 * detail screen. Each getter returns null when the payload is missing.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AnnouncementDetailActivity;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for an announcement broadcast
 */
public class AnnouncementNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public Announcement contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)  {
            return contentData.getSmallAuthorAvatar();
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null) {
            // The announcement's title becomes the notification body, while the notification title
            // comes from getTitle.
            return contentData.title;
        }

        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            if (contentData.group == null) {
                return String.format(context.getResources().getString(R.string.notification_broadcast), StringUtils.wrapWithBoldTag(contentData.getAuthorDisplayName()));
            } else {
                return String.format(context.getResources().getString(R.string.notification_broadcast), StringUtils.wrapWithBoldTag(contentData.getAuthorDisplayName()));
            }
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            // -1 marks an announcement with no group. The detail screen receives the announcement
            // id together with this group id.
            int groupId = contentData.group != null ? contentData.group.id : -1;

            return AnnouncementDetailActivity.newIntent(context, contentData.id, groupId);
        }

        return null;
    }

}
