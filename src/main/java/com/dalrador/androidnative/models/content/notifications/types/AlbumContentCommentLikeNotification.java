/*
 * Turns a Gson-filled "content_data" payload about likes on a comment under an album item into a
 * title and a tap intent. The title fills the album comment-like string resource with the bolded
 * liker names. The intent opens the album item's detail screen without scrolling to a comment.
 * getContentData hands the payload to GenericLikeNotification as its generic like data.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.models.content.notifications.GenericLikeNotification;
import com.dalrador.androidnative.models.content.notifications.contentdata.AlbumContentLikeContentData;
import com.dalrador.androidnative.models.content.notifications.contentdata.GenericLikeContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a like on a comment on an album content.
 */
public class AlbumContentCommentLikeNotification extends GenericLikeNotification {

    /**
     * Gson fills this from the "content_data" key. It may be null, and each override here then
     * yields null.
     */
    @SerializedName("content_data")
    @Nullable
    public AlbumContentLikeContentData contentData;

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            return String.format(context.getResources().getString(R.string.notification_album_content_comment_like), StringUtils.wrapWithBoldTag(contentData.getLikeNames()));
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // Both the item id and its album id address the detail screen, so all three links must be
        // present or no intent is built.
        if (contentData != null && contentData.parentContent != null && contentData.parentContent.album != null) {
            // -1 stands for a parent item that has no group.
            int groupId = contentData.parentContent.group != null ? contentData.parentContent.group.id : -1;
            // A parent item with no author is opened as community content.
            boolean isCommunityContent = contentData.parentContent.author == null;

            // -2: no comment to scroll to
            return AlbumContentDetailActivity.newIntent(context, contentData.parentContent.id, contentData.parentContent.album.id, groupId, -2, isCommunityContent);
        }

        return null;
    }

    @Override
    public GenericLikeContentData getContentData() {
        return contentData;
    }

}
