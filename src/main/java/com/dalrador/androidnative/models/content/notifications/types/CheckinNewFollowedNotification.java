/*
 * Describes a new check-in by a followed user or group, read from the Gson-filled check-in
 * payload. The avatar is the author's small avatar, and the message is null. The title names the
 * author and the location and, for group check-ins, the group. The intent opens the check-in
 * detail screen for the location rather than the check-in, so it needs the payload's location.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.CheckinDetailActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.CheckinContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a new check-in from a user / group that the user follows
 */
public class CheckinNewFollowedNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public CheckinContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)  {
            return contentData.getSmallAuthorAvatar();
        }

        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            // Without a group the two-argument string is used. With one, the group name is added
            // as a third bolded argument.
            if (contentData.group == null) {
                return String.format(context.getResources().getString(R.string.notification_checkin_new_followed), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(contentData.getLocationName()));
            } else {
                return String.format(context.getResources().getString(R.string.notification_group_checkin_new_followed), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(contentData.getLocationName()), StringUtils.wrapWithBoldTag(contentData.getGroupName()));
            }
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // The location id addresses the detail screen, so a check-in without a location yields no
        // intent even when the payload is present.
        if (contentData != null && contentData.location != null) {
            // -1 stands for no group.
            int groupId = contentData.group != null ? contentData.group.id : -1;

            return CheckinDetailActivity.newIntent(context, contentData.location.id, groupId);
        }

        return null;
    }

}
