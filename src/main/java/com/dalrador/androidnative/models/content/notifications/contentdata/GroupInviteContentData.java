/*
 * Group invitation payload. The avatar falls back from the inviting author to the group, and the
 * group name is null when missing or empty.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;

public class GroupInviteContentData {

    @Nullable
    public Membership author;

    @Nullable
    public Group group;

    /**
     * For example, an author without a small avatar and a group with one gives the group avatar.
     * If neither has one, the result is null.
     */
    public String getSmallAuthorAvatar() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        } else if (group != null && group.getSmallAvatar() != null) {
            return group.getSmallAvatar();
        } else {
            return null;
        }
    }

    public String getGroupName() {
        if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        }
        return null;
    }
}
