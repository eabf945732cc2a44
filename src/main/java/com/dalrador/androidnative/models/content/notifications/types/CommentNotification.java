/*
 * Builds the avatar, title, message and intent for a new comment on a post from a Gson-filled
 * comment payload. The title uses the plain or the group comment string depending on whether the
 * payload has a group. It bolds the author and, for a group, the group name. The message is the
 * comment preview, and the intent opens the parent post's detail screen with the comment id. Each
 * getter returns null without a payload.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.CommentContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a new comment on a post
 */
public class CommentNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public CommentContentData contentData;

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
            if (contentData.group == null) {
                return String.format(context.getResources().getString(R.string.notification_comment), StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
            } else {
                // The group name comes from getGroupName, whereas the mention notification reads
                // group.displayName directly.
                return String.format(context.getResources().getString(R.string.notification_group_comment), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(contentData.getGroupName()));
            }
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null) {
            return contentData.getPreviewText();
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // A payload without a parent post yields no intent, since the post id is what the screen
        // opens.
        if (contentData != null && contentData.parentContent != null) {
            // -1 when the comment has no group.
            int groupId = contentData.group != null ? contentData.group.id : -1;

            return PostDetailActivity.newIntent(context, contentData.parentContent.id, groupId, false, contentData.id);
        }

        return null;
    }

}
