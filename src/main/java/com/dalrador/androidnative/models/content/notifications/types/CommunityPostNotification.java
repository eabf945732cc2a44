/*
 * Turns a community post notification into what a notification row shows. Gson fills the Post from
 * content_data. The avatar comes from the community rather than the post, the post's plain text is
 * the message, and the title uses a localized format string with the community name in bold. The
 * intent opens post detail with the whole Post. Message and intent are null without content_data,
 * but avatar and title never read it.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class CommunityPostNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public Post contentData;

    @Override
    public String getAvatar() {
        return Dalrador.getCommunityAvatar();
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null)
            return contentData.getPlainText();
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        // The title reads only community-wide values, so it is built even when contentData is
        // null.
        return String.format(context.getResources().getString(R.string.notification_community_pinned_post), StringUtils.wrapWithBoldTag(Dalrador.getCommunityDisplayName()));
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null)
            return PostDetailActivity.newIntent(context, contentData, false);
        else
            return null;
    }
}
