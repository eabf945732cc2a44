/*
 * Announces a post from a followed source, using the Post in content_data. It gives the author's
 * avatar, a title with the author name in bold, the post's plain text as the message, and an
 * intent to post details. Each getter returns null when content_data is missing.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class PostFromFollowedNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public Post contentData;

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
            return contentData.getPlainText();
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null)
            return String.format(context.getResources().getString(R.string.notification_post_from_followed), StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // Opens the post by id rather than passing the Post object, and sends -1 when the post has
        // no group. For example, post 77 in group 5 gives (77, 5, false).
        if (contentData != null)
            return PostDetailActivity.newIntent(context, contentData.id, contentData.group != null ? contentData.group.id : -1, false);
        else
            return null;
    }
}
