package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Likes.java
 *
 * @description Represents a content stats object returned by the API
 */
public class Likes {
    // public properties
    @Nullable public Membership[] memberships;
    @SerializedName("membership_likes")
    public boolean membershipLikes;
    /**
     * Boxed so a missing count stays null instead of becoming 0; unboxing it without a check
     * throws.
     */
    public Integer count;

    // public methods
    public String getSmallLikeAuthorAvatar() {
        // Only the first membership's avatar is used; a null or empty array, a null first entry,
        // or a first entry with no usable small avatar returns null.
        if (memberships != null && memberships.length > 0 && memberships[0] != null && memberships[0].getSmallAvatar() != null) { return memberships[0].getSmallAvatar(); }
        else { return null; }
    }
}
