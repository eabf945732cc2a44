/*
 * Builds a new-follower notification from the Membership that Gson places in content_data. It
 * gives the membership's small avatar, a title with its display name in bold, and an intent to its
 * profile. Each of those is null without content data, and the message is always null.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class MembershipNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public Membership contentData;

    @Override
    public String getAvatar() {
        return contentData != null ? contentData.getSmallAvatar() : null;
    }

    @Override
    public String getTitle(Context context) {
        // Uses the notification_follower_new string with a single bold argument, the membership's
        // display name.
        return contentData != null ? String.format(context.getResources().getString(R.string.notification_follower_new), StringUtils.wrapWithBoldTag(contentData.displayName)) : null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null)
            return ProfileActivity.newIntent(context, contentData);
        else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
