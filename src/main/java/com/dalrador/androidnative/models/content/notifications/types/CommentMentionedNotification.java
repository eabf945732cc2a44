/*
 * Builds the avatar, title, message and intent for a mention in a post comment from a Gson-filled
 * comment payload. The title uses the plain or the group mention string, depending on whether the
 * comment carries a group. The message is the comment's preview text, and the intent opens the
 * parent post's detail screen with the comment's id. Each getter returns null when the payload is
 * missing.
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
 * Represents a notification for a mention in a comment
 */
public class CommentMentionedNotification extends Notification {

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
    public String getMessage(Context context) {
        if (contentData != null) {
            return contentData.getPreviewText();
        }

        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            if (contentData.group == null) {
                return String.format(context.getResources().getString(R.string.notification_comment_mentioned), StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
            } else {
                // The group's display name is read straight from the payload's group and becomes
                // the second bolded argument.
                return String.format(context.getResources().getString(R.string.notification_group_comment_mentioned), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(contentData.group.displayName));
            }
        }


        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.parentContent != null) {
            // The group id comes from the comment payload itself, not from its parent post as in
            // the comment like notification. It is -1 when absent.
            int groupId = contentData.group != null ? contentData.group.id : -1;

            // The parent post id addresses the screen, and the comment id is passed last.
            return PostDetailActivity.newIntent(context, contentData.parentContent.id, groupId, false, contentData.id);
        }

        return null;
    }

}
