/*
 * Describes a new reply in a followed discussion. Gson fills contentData from content_data. The
 * reply author supplies avatar and bold title name, the reply text is the message, and the intent
 * opens the replies screen. All four getters return null when contentData is null.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DiscussionRepliesActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.DiscussionReplyContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class DiscussionFollowedReplyNewNotification extends Notification {
    @Nullable
    @SerializedName("content_data")
    public DiscussionReplyContentData contentData;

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
            return contentData.text;
        else
            return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null)
            return String.format(context.getResources().getString(R.string.notification_discussion_followed_reply_new), StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
        else
            return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null) {
            // When both the parent discussion and its forum are known, the intent is built from
            // three ids in the order forum, discussion, reply. For example, forum 3, discussion 40
            // and reply 512 give (3, 40, 512).
            if (contentData.parentContent != null && contentData.parentContent.forum != null) {
                return DiscussionRepliesActivity.newIntent(context, contentData.parentContent.forum.id, contentData.parentContent.id, contentData.id);
            } else {
                // Otherwise the parent discussion object is handed over as it is. This branch also
                // runs when parentContent is null, in which case null is what the replies screen
                // receives.
                return DiscussionRepliesActivity.newIntent(context, contentData.parentContent);
            }
        } else
            return null;
    }
}
