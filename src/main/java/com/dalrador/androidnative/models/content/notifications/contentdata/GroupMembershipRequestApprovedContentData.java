/*
 * Payload for an approved membership request. The group from the associated_group key supplies
 * both the avatar and the name, and each getter returns null when it is missing.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.google.gson.annotations.SerializedName;

public class GroupMembershipRequestApprovedContentData {

    @Nullable
    @SerializedName("associated_group")
    public Group associatedGroup;

    public String getSmallAvatar() {
        if (associatedGroup != null && associatedGroup.getSmallAvatar() != null) {
            return associatedGroup.getSmallAvatar();
        }
        return null;
    }

    /**
     * An empty display name is treated the same as a missing one.
     */
    public String getAssociatedGroupName() {
        if (associatedGroup != null && associatedGroup.displayName != null && !associatedGroup.displayName.isEmpty()) {
            return associatedGroup.displayName;
        }
        return null;
    }
}
