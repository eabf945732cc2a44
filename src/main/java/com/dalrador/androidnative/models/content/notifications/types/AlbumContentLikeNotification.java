/*
 * Formats the title and tap intent for likes on an album item itself, from a Gson-filled like
 * payload. GenericLikeNotification receives that payload through getContentData. The title needs
 * the parent item, and the intent also needs its album. The intent uses the newIntent overload
 * that takes no comment id, since the like targets the item rather than a comment.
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
 * Represents a notification for a like on an album content
 */
public class AlbumContentLikeNotification extends GenericLikeNotification {

    /**
     * Null when the payload has no "content_data". The title, the intent and getContentData then
     * yield null.
     */
    @SerializedName("content_data")
    @Nullable
    public AlbumContentLikeContentData contentData;

    @Override
    public String getTitle(Context context) {
        if (contentData != null && contentData.parentContent != null) {
            // The second argument is the parent's raw type string, neither bolded nor taken from a
            // resource; for example, a type of "video" is inserted as the text video.
            return String.format(context.getResources().getString(R.string.notification_album_content_like), StringUtils.wrapWithBoldTag(contentData.getLikeNames()), contentData.parentContent.type);
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.parentContent != null && contentData.parentContent.album != null) {
            // -1 marks a parent item with no group.
            int groupId = contentData.parentContent.group != null ? contentData.parentContent.group.id : -1;
            // No author means the item is opened as community content.
            boolean isCommunityContent = contentData.parentContent.author == null;

            return AlbumContentDetailActivity.newIntent(context, contentData.parentContent.id, contentData.parentContent.album.id, groupId, isCommunityContent);
        }

        return null;
    }

    @Override
    public GenericLikeContentData getContentData() {
        return contentData;
    }

}
