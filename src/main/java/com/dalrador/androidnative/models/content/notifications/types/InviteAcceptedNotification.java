/*
 * Reports that an invite was accepted, using the membership nested inside
 * InviteAcceptedContentData. That membership supplies the avatar, the bold display name in the
 * title, and the profile the intent opens. All three need both contentData and
 * contentData.membership, and the message is always null.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.InviteAcceptedContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class InviteAcceptedNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public InviteAcceptedContentData contentData;

    @Override
    public String getAvatar() {
        return contentData != null && contentData.membership != null ? contentData.membership.getSmallAvatar() : null;
    }

    @Override
    public String getTitle(Context context) {

        if (contentData != null && contentData.membership != null)
            return String.format(context.getResources().getString(R.string.notification_invite_accepted), StringUtils.wrapWithBoldTag(contentData.membership.displayName));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // Hands ProfileActivity the nested membership object rather than the content-data wrapper
        // around it.
        if (contentData != null && contentData.membership != null)
            return ProfileActivity.newIntent(context, contentData.membership);
        else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
