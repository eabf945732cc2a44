/*
 * Builds the avatar, title, message and intent for a new comment on an album item from the
 * Gson-filled "content_data" payload. The title names the comment author and a photo-or-video
 * label chosen from the parent item's type. The message is the comment preview, and the intent
 * opens the item's detail screen at the new comment. Unlike the mention and like variants, the
 * intent passes false for community content instead of checking for an author.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.AlbumContentContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a new comment on an album content
 */
public class AlbumContentCommentNewNotification extends Notification {

    /**
     * Every getter here returns null when "content_data" is missing.
     */
    @SerializedName("content_data")
    public AlbumContentContentData contentData;

    @Override
    public String getAvatar() {
        if (contentData == null) return null;
        return contentData.getSmallAuthorAvatar();
    }

    @Override
    public String getTitle(Context context) {
        if (contentData == null) return null;
        // Defaults to the photo label. Only a parent type of exactly "video" switches it, so a
        // missing parent or a type such as "Video" or "photo" keeps the photo label.
        String contentDateTypeName = context.getResources().getString(R.string.content_type_photo);

        if (contentData.parentContent != null && contentData.parentContent.type.equals("video")) {
            contentDateTypeName = context.getResources().getString(R.string.content_type_video);
        }

        // The resource takes two arguments: the bolded author name first, then the plain content
        // type label.
        return String.format(context.getResources().getString(R.string.notification_album_content_comment_new), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), contentDateTypeName);
    }

    @Override
    public String getMessage(Context context) {
        if (contentData == null) return null;
        return contentData.getPreviewText();
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData == null) return null;
        // Both the parent item and its album are needed for their ids. The group falls back to -1
        // when absent.
        if (contentData.parentContent != null && contentData.parentContent.album != null) {
            int groupId = contentData.parentContent.group != null ? contentData.parentContent.group.id : -1;

            // The comment's id fills the scroll-target slot, and the community flag is passed as
            // false with no author check.
            return AlbumContentDetailActivity.newIntent(context, contentData.parentContent.id, contentData.parentContent.album.id, groupId, contentData.id, false);
        }

        return null;
    }

}
