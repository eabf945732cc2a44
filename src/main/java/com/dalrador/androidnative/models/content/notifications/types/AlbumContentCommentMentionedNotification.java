/*
 * Builds the avatar, title, message and tap intent for a mention in a comment on an album item,
 * all read from the Gson-filled comment payload. The title bolds the comment author's name into
 * the mention string resource, and the message is the comment's preview text. The intent opens the
 * album item's detail screen aimed at the mentioning comment.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.AlbumContentCommentContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a mention in a comment on an album content
 */
public class AlbumContentCommentMentionedNotification extends Notification {

    /**
     * The avatar, title and message getters return null when "content_data" is missing.
     */
    @SerializedName("content_data")
    public AlbumContentCommentContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData == null) return null;
        return contentData.getSmallAuthorAvatar();
    }

    @Override
    public String getTitle(Context context) {
        if (contentData == null) return null;
        return String.format(context.getResources().getString(R.string.notification_album_content_comment_mentioned), StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
    }

    @Override
    public String getMessage(Context context) {
        if (contentData == null) return null;
        return contentData.getPreviewText();
    }

    @Override
    public Intent getIntent(Context context) {
        // The detail screen is addressed by both the item id and the album id, so both links are
        // required. The group is optional.
        if (contentData != null && contentData.parentContent != null && contentData.parentContent.album != null) {
            // -1 when the parent item has no group.
            int groupId = contentData.parentContent.group != null ? contentData.parentContent.group.id : -1;
            // A parent item without an author is opened as community content.
            boolean isCommunityContent = contentData.parentContent.author == null;

            // The comment's own id goes in the slot where the like notification passes -2, so the
            // screen is aimed at this comment.
            return AlbumContentDetailActivity.newIntent(context, contentData.parentContent.id, contentData.parentContent.album.id, groupId, contentData.id, isCommunityContent);
        }

        return null;
    }

}
