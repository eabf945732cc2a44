/*
 * Formats the title and tap intent for likes on an album, from a Gson-filled like payload whose
 * parent is the album itself. The title bolds both the liker names and the album name, and the
 * intent opens the album detail screen by the album's id. GenericLikeNotification gets the payload
 * through getContentData.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.models.content.notifications.GenericLikeNotification;
import com.dalrador.androidnative.models.content.notifications.contentdata.AlbumLikeContentData;
import com.dalrador.androidnative.models.content.notifications.contentdata.GenericLikeContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a like on an album
 */
public class AlbumLikeNotification extends GenericLikeNotification {

    /**
     * Null when "content_data" is absent. The title and intent then return null, as does
     * getContentData.
     */
    @SerializedName("content_data")
    @Nullable
    public AlbumLikeContentData contentData;

    @Override
    public String getTitle(Context context) {
        if (contentData != null && contentData.parentContent != null) {
            return String.format(context.getResources().getString(R.string.notification_album_like), StringUtils.wrapWithBoldTag(contentData.getLikeNames()), StringUtils.wrapWithBoldTag(contentData.parentContent.name));
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null && contentData.parentContent != null) {
            // -1 when the album belongs to no group.
            int groupId = contentData.parentContent.group != null ? contentData.parentContent.group.id : -1;
            // An album without an author is opened as community content.
            boolean isCommunityContent = contentData.parentContent.author == null;

            // Only the album id addresses this screen, so no link beyond the parent is checked.
            return AlbumDetailActivity.newIntent(context, contentData.parentContent.id, groupId, isCommunityContent);
        }

        return null;
    }

    @Override
    public GenericLikeContentData getContentData() {
        return contentData;
    }

}
