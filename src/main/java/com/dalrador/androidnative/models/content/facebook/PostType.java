/*
 * Maps the lowercase strings of a post's "type" field to constants in both directions: fromString
 * parses them and toString returns the same string.
 */
package com.dalrador.androidnative.models.content.facebook;

import android.support.annotation.Nullable;

public enum PostType {
    LINK("link"),
    STATUS("status"),
    PHOTO("photo"),
    VIDEO("video"),
    OFFER("offer");

    private final String mType;

    PostType(String type) {
        mType = type;
    }

    @Nullable
    public static PostType fromString(String type) {
        // The match is a case-sensitive equals, so "Photo" or null falls through and returns null.
        for (PostType status : PostType.values()) {
            // If match was successful
            if (status.mType.equals(type)) {
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mType;
    }
}
