/*
 * Reports that a group membership request was approved, using
 * GroupMembershipRequestApprovedContentData read from content_data. Avatar and bold group name
 * come straight from that data. The intent goes either to subscription selection or to the group
 * screen, depending on whether the group's membership requires payment. The message is always
 * null.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.GroupDetailActivity;
import com.dalrador.androidnative.activities.SubscriptionSelectActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.GroupMembershipRequestApprovedContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class GroupMembershipRequestApprovedNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public GroupMembershipRequestApprovedContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)
            return contentData.getSmallAvatar();
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null)
            return String.format(context.getResources().getString(R.string.notification_group_membership_request_approved), StringUtils.wrapWithBoldTag(contentData.getAssociatedGroupName()));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            // Each link of associatedGroup.membership.isPaymentRequired is checked for null, and
            // only a group whose membership explicitly requires payment goes to subscription
            // selection. Every other case, including a null associatedGroup, goes to
            // GroupDetailActivity with associatedGroup passed unchanged.
            if (contentData.associatedGroup != null && contentData.associatedGroup.membership != null && contentData.associatedGroup.membership.isPaymentRequired)
                return SubscriptionSelectActivity.newIntent(context, contentData.associatedGroup);
            else
                return GroupDetailActivity.newIntent(context, contentData.associatedGroup);
        } else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
