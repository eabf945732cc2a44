/*
 * Announces new content in a group album from the Album in content_data. It gives the group's
 * avatar, a title naming the group and then the album in bold, and an intent to the album screen.
 * Avatar, title and intent all require both the album and its group, and the message is always
 * null.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class GroupAlbumContentNewNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public Album contentData;

    @Override
    public String getAvatar() {
        return contentData != null && contentData.group != null ? contentData.group.getSmallAvatar() : null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null && contentData.group != null)
            return String.format(context.getResources().getString(R.string.notification_group_album_content_new), StringUtils.wrapWithBoldTag(contentData.group.displayName), StringUtils.wrapWithBoldTag(contentData.name));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // Unlike the stream and post notifications, there is no -1 fallback. An album without a
        // group produces no intent at all, and the final flag is always false.
        if (contentData != null && contentData.group != null)
            return AlbumDetailActivity.newIntent(context, contentData.id, contentData.group.id, false);
        else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }
}
