/*
 * Adapts a new-stream notification whose content_data Gson parses into a Stream. The avatar and
 * the bold title name come from the stream's author, the stream title is the message, and the
 * intent opens the stream viewer. Every getter returns null when content_data is missing, so
 * callers must handle a null from each one.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.StreamViewerActivity;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class CommunityStreamNewNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public Stream contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)
            return contentData.getSmallAuthorAvatar();
        else
            return null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null)
            return contentData.title;
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null)
            return String.format(context.getResources().getString(R.string.notification_community_stream_new), StringUtils.wrapWithBoldTag(contentData.getAuthorDisplayName()));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // A stream without a group passes -1 as the group id. The last argument is true only when
        // the stream has no author, so a stream with group 12 and an author gives (id, 12, false).
        if (contentData != null)
            return StreamViewerActivity.newIntent(context, contentData.id, contentData.group != null ? contentData.group.id: -1, contentData.author == null);
        else
            return null;
    }
}
