package com.dalrador.androidnative.enums;

/**
 * The possible types of activity modals that can be shown on the {@link
 * com.dalrador.androidnative.activities.ProfileActivity}.
 */
public enum MembershipActivityTypes {
    /**
     * These constants carry no server string.
     */
    FOLLOWERS, FOLLOWING, ATTENDEES, LIKES
}
