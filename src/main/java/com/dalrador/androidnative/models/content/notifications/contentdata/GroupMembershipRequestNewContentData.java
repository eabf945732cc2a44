/*
 * New membership request payload. It names the requesting member and the target group, and carries
 * decision flags from snake_case keys.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

public class GroupMembershipRequestNewContentData {

    @SerializedName("associated_group")
    @Nullable
    public Group associatedGroup;

    @Nullable
    public Membership membership;

    /**
     * Primitive flags stay false when their keys are absent, so false does not distinguish "not
     * approved" from "not sent".
     */
    @SerializedName("is_approved")
    public boolean isApproved;

    @SerializedName("is_denied")
    public boolean isDenied;

    public boolean pending;

    public int id;

    /**
     * Unlike the other getters, this returns the display name even when it is null or empty. Only
     * a missing membership gives null.
     */
    public String getAuthorName() {
        if (membership != null) {
            return membership.displayName;
        }
        return null;
    }

    public String getSmallAvatar() {
        if (membership != null && membership.getSmallAvatar() != null) {
            return membership.getSmallAvatar();
        }
        return null;
    }

    /**
     * A null or empty group name yields null.
     */
    public String getAssociatedGroupName() {
        if (associatedGroup != null && associatedGroup.displayName != null && !associatedGroup.displayName.isEmpty()) {
            return associatedGroup.displayName;
        }
        return null;
    }
}
