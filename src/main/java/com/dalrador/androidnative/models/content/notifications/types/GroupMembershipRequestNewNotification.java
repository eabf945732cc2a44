/*
 * Shows a new membership request for a group, from the GroupMembershipRequestNewContentData in
 * content_data. It gives the data's small avatar, a title naming the requester and the group, and
 * an intent that opens the group screen. Avatar, title and intent return null without content
 * data, and the message is always null.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.GroupDetailActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.GroupMembershipRequestNewContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class GroupMembershipRequestNewNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public GroupMembershipRequestNewContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)
            return contentData.getSmallAvatar();
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        // The two bold arguments fill the format string in order: the requester's author name
        // first, then the group name.
        if (contentData != null)
            return String.format(context.getResources().getString(R.string.notification_group_membership_request_new), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(contentData.getAssociatedGroupName()));
        else
            return null;
    }


    @Override
    public Intent getIntent(Context context) {
        // associatedGroup is passed as it is, with no null check of its own; only contentData is
        // checked.
        if (contentData != null)
            return GroupDetailActivity.newIntent(context, contentData.associatedGroup);
        else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
