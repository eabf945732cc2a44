/*
 * Reports likes on a post from the PostLikeContentData in content_data. It gives the author's
 * small avatar, a title filled with the value of getLikeNames in bold, preview text as the
 * message, and an intent to the liked post. Avatar, title and message need only contentData, while
 * the intent also needs parentContent.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.PostLikeContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class PostLikeNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public PostLikeContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)
            return contentData.getSmallAuthorAvatar();
        else
            return null;

    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null)
            return contentData.getPreviewText();
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null)
            return String.format(context.getResources().getString(R.string.notification_post_like), StringUtils.wrapWithBoldTag(contentData.getLikeNames()));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // The liked post is parentContent, so its id and its group id, or -1 without a group, open
        // the detail screen. A like with no parent post gives no intent.
        if (contentData != null && contentData.parentContent != null)
            return PostDetailActivity.newIntent(context, contentData.parentContent.id, contentData.parentContent.group != null ? contentData.parentContent.group.id : -1, false);
        else
            return null;
    }
}
