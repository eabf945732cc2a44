/*
 * Base for like payloads. It picks one avatar from the likers and builds a names string through
 * NotificationUtils, returning null when there are no likers.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Likes;
import com.dalrador.androidnative.util.NotificationUtils;

public class GenericLikeContentData {

    @Nullable
    public Likes likes;

    @Nullable
    public String getSmallAuthorAvatar() {
        if (likes != null) {
            if (likes.memberships != null && likes.memberships.length > 0) {
                // Only the first liker is checked. If that entry is null or has no avatar, the
                // result is null even when later likers have one.
                if (likes.memberships[0] != null && likes.memberships[0].getSmallAvatar() != null) {
                    return likes.memberships[0].getSmallAvatar();
                }
            }
        }
        return null;
    }

    @Nullable
    public String getLikeNames() {
        // Passes both the listed likers and the total count, which may differ, and only when at
        // least one liker is listed.
        if (likes != null && likes.memberships != null && likes.memberships.length > 0) {
            return NotificationUtils.getLikeNames(likes.memberships, likes.count);
        }
        return null;
    }

}
