/*
 * Base for like notifications: the avatar shown is the first liker's small avatar, read from the
 * like content data each subclass supplies. getMessage returns null here.
 */
package com.dalrador.androidnative.models.content.notifications;

import android.content.Context;

import com.dalrador.androidnative.models.content.notifications.contentdata.GenericLikeContentData;

public abstract class GenericLikeNotification extends Notification {

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public String getAvatar() {
        return getContentData().getSmallAuthorAvatar();
    }

    /**
     * Must not return null, because getAvatar dereferences the result without a check.
     */
    public abstract GenericLikeContentData getContentData();
}
