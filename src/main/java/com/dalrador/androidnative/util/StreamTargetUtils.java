/*
 * Tracks which of three stream targets is active (personal, community or group) and answers the
 * display name, ID and avatar for it from the stored membership or group. The getters read
 * mMembership or mGroup directly, so setMembership must be called before any getter, and setGroup
 * as well before reading while the target is the group. The target, membership and group are set
 * independently and are not checked against each other.
 */
package com.dalrador.androidnative.util;

import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;

public class StreamTargetUtils {

    public static final int STREAM_TARGET_PERSONAL = 0;

    public static final int STREAM_TARGET_COMMUNITY = 1;

    public static final int STREAM_TARGET_GROUP = 2;

    /**
     * Starts as personal; setStreamTarget stores any int, and a value that matches none of the
     * three constants lands in each getter's default branch.
     */
    private int mStreamTarget = STREAM_TARGET_PERSONAL;

    private DalradorMembership mMembership;

    private Group mGroup;

    /**
     * Get the display name of the current target that should be used.
     *
     * @return The target display name.
     */
    public String getDisplayName() {
        // Personal and community both read from mMembership and only the group case reads mGroup,
        // so mGroup can stay unset as long as the target is not the group.
        switch (mStreamTarget) {
            case STREAM_TARGET_PERSONAL:
                return mMembership.getMembershipDisplayName();
            case STREAM_TARGET_COMMUNITY:
                return mMembership.getCommunityDisplayName();
            case STREAM_TARGET_GROUP:
                return mGroup.displayName;
            default:
                return mMembership.getMembershipDisplayName();
        }
    }

    /**
     * Get the current target ID.
     *
     * @return The target ID
     */
    public int getTargetId() {
        switch (mStreamTarget) {
            case STREAM_TARGET_PERSONAL:
                return mMembership.membership.id;
            case STREAM_TARGET_COMMUNITY:
                return mMembership.getCommunityId();
            case STREAM_TARGET_GROUP:
                return mGroup.id;
            default:
                return mMembership.membership.id;
        }
    }

    /**
     * Get the avatar URL for the active stream target.
     * @return The avatar URL.
     */
    public String getAvatar() {
        // Unlike the other two getters, the default branch here returns the community avatar
        // rather than the personal one.
        switch (mStreamTarget) {
            case STREAM_TARGET_PERSONAL:
                return mMembership.getMembershipAvatar();
            case STREAM_TARGET_COMMUNITY:
                return mMembership.getCommunityAvatar();
            case STREAM_TARGET_GROUP:
                // The group case takes the large variant from the group's avatar object.
                return mGroup.avatar.large;
            default:
                return mMembership.getCommunityAvatar();
        }
    }

    /**
     * Set the current membership.
     *
     * @param membership The membership.
     */
    public void setMembership(DalradorMembership membership) {
        mMembership = membership;
    }


    public Group getGroup() {
        return mGroup;
    }


    public void setGroup(Group group) {
        mGroup = group;
    }


    public int getStreamTarget() {
        return mStreamTarget;
    }


    /**
     * The value is stored as given, with no range check against the three constants.
     */
    public void setStreamTarget(int streamTarget) {
        mStreamTarget = streamTarget;
    }
}
