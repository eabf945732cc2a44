package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the possible types of administrative actions related to members.
 */
public enum MemberActions {
    GROUP_INVITE("group_invite"),
    PAGE_ADMIN_PROMOTION("page_admin_promotion"),
    FOLLOW("follow"),
    PAGE_ADMIN_REMOVAL("page_admin_removal");

    private final String mFieldKey;

    MemberActions(final String mFieldKey) {
        this.mFieldKey = mFieldKey;
    }

    /**
     * Returns the {@link MemberActions} corresponding to the API string.
     *
     * @param actionString The action string to convert to a {@link MemberActions}
     * @return The corresponding {@link MemberActions}
     */
    @Nullable
    public static MemberActions fromString(final String actionString) {
        for(MemberActions fieldConstant : values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(actionString)) return fieldConstant;
        }
        // Unknown actions return null.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
