/*
 * Announces a new community album using a Gson-filled Album payload. The avatar and the bolded
 * sender name come from the app-wide community values on Dalrador, not from the payload. The title
 * adds the bolded album name and the message is null. The intent opens the album detail screen as
 * community content.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for new album content from the community
 */
public class CommunityAlbumContentNewNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public Album contentData;

    @Override
    public String getAvatar() {
        // Returned even when the payload is missing, unlike the other getters here.
        return Dalrador.getCommunityAvatar();
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            // The first argument is the community display name and the second the album name, both
            // bolded.
            return String.format(context.getResources().getString(R.string.notification_community_album_content_new), StringUtils.wrapWithBoldTag(Dalrador.getCommunityDisplayName()) , StringUtils.wrapWithBoldTag(contentData.name));
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            // -1 for the group and true for the community flag are passed as fixed values, with no
            // author or group check.
            return AlbumDetailActivity.newIntent(context, contentData.id, -1, true);
        }

        return null;
    }

}
