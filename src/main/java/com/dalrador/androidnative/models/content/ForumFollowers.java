/*
 * Follower count and whether the current membership follows, read from JSON.
 */
package com.dalrador.androidnative.models.content;

import com.google.gson.annotations.SerializedName;

public class ForumFollowers {

    public Integer count;
    @SerializedName("membership_follows")
    public Boolean membershipFollows = false;

}
