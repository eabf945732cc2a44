/*
 * Data for an accepted invitation: the author, the joined membership and the granted permission
 * role, with no derived getters.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Community;
import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

public class InviteAcceptedContentData {

    @Nullable
    public Membership author;

    @Nullable
    public Membership membership;

    /**
     * Read from the permission_role key; holds the role's id, name, description and optional
     * community.
     */
    @Nullable
    @SerializedName("permission_role")
    public PermissionRole permissionRole;

    public class PermissionRole {

        public String description;

        public String name;

        public int id;

        @Nullable
        public Community community;
    }
}
