/*
 * Holds display data for one leaderboard: icon, title, the endpoint to fetch its leader from, a
 * score string reference, and the leader's avatar and display name, copied once from a membership
 * at construction.
 */
package com.dalrador.androidnative.classes;

import android.graphics.drawable.Drawable;

import com.dalrador.androidnative.models.Membership;

/**
 * A leaderboard contains an icon, title, and an endpoint from which to retrieve a leader.
 */

public class Leaderboard {
    private Drawable mIcon;
    private String mTitle;
    private String mEndpoint;
    private String mLeaderAvatar;
    private String mLeaderDisplayName;
    /**
     * Stored and returned unchanged; what it refers to is decided by whoever reads it.
     */
    private int    mScoreStringRef;

    public Leaderboard(Drawable icon, String title, Membership membership, String endpoint, int scoreStringRef) {
        mIcon = icon;
        mTitle = title;
        mEndpoint = endpoint;
        mScoreStringRef = scoreStringRef;

        // A null membership leaves both leader fields null. A membership without a small avatar
        // still sets the display name and leaves only the avatar null.
        if (membership != null) {
            if (membership.getSmallAvatar() != null) {
                mLeaderAvatar = membership.getSmallAvatar();
            }
            mLeaderDisplayName = membership.displayName;
        }
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLeaderAvatar() {
        return mLeaderAvatar;
    }

    public String getLeaderDisplayName() {
        return mLeaderDisplayName;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public int getScoreStringRef() {
        return mScoreStringRef;
    }
}
