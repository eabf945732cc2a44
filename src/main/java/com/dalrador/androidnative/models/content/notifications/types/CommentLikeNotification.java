/*
 * Builds the avatar, title and tap intent for likes on a post comment from a Gson-filled
 * PostLikeContentData payload; the message is null. The title bolds the liker names, and the
 * intent opens the parent post's detail screen with the comment id. The class extends Notification
 * directly, so it supplies its own avatar and message.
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

/**
 * Represents a notification for a like on a comment
 */
public class CommentLikeNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public PostLikeContentData contentData;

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
            return String.format(context.getResources().getString(R.string.notification_comment_like), StringUtils.wrapWithBoldTag(contentData.getLikeNames()));
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // The parent post is required because its id addresses the screen. The group is read from
        // the parent post and is -1 when the post has none.
        if  (contentData != null && contentData.parentContent != null) {
            int groupId = contentData.parentContent.group != null ? contentData.parentContent.group.id : -1;

            // The payload's own id is passed last, after the post id, group id and false flag.
            return PostDetailActivity.newIntent(context, contentData.parentContent.id, groupId, false, contentData.id);
        }

        return null;
    }

}
