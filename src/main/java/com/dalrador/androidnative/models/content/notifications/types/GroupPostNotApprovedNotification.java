/*
 * Tells the user that a group post was not approved, using the Post in content_data. It gives the
 * group's avatar, a title naming the group in bold, and the post's plain text as the message.
 * getIntent always returns null, so no screen is linked to this notification.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class GroupPostNotApprovedNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public Post contentData;

    @Override
    public String getAvatar() {
        // Avatar and title both need the post's group, while the message needs only the post
        // itself.
        return contentData != null && contentData.group != null ? contentData.group.getSmallAvatar() : null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null)
            return contentData.getPlainText();
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null && contentData.group != null)
            return String.format(context.getResources().getString(R.string.notification_group_post_not_approved), StringUtils.wrapWithBoldTag(contentData.group.displayName));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        return null;
    }
}
