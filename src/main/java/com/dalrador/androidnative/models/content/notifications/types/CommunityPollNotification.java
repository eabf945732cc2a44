/*
 * Announces a community poll from a Gson-filled Poll payload. The avatar is the community avatar,
 * the title bolds the community display name, and the message is the poll question. The intent
 * opens the poll detail screen. Each getter returns null when the payload is missing, including
 * the avatar, which reads nothing else from the payload.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PollDetailActivity;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a notification for a poll from the community
 */
public class CommunityPollNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public Poll contentData;

    @Override
    public String getAvatar() {
        if (contentData != null) {
            return Dalrador.getCommunityAvatar();
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        if (contentData != null) {
            return contentData.question;
        }

        return null;
    }

    @Override
    public String getTitle(Context context) {
        if (contentData != null) {
            return String.format(context.getResources().getString(R.string.notification_community_poll), StringUtils.wrapWithBoldTag(Dalrador.getCommunityDisplayName()));
        }

        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        if (contentData != null)  {
            // The whole Poll object is passed to the detail screen rather than its id, followed by
            // -1.
            return PollDetailActivity.newIntent(context, contentData, -1);
        }

        return null;
    }

}
