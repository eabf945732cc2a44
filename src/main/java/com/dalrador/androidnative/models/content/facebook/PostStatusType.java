package com.dalrador.androidnative.models.content.facebook;

import android.support.annotation.Nullable;

/**
 * The "status_type" of a Facebook post: what kind of story it is.
 */
public enum PostStatusType {
    /**
     * Each constant carries the exact status_type string. toString gives it back, so
     * fromString(s.toString()) returns s.
     */
    MOBILE_STATUS_UPDATE("mobile_status_update"),
    CREATED_NOTE("created_note"),
    ADDED_PHOTOS("added_photos"),
    ADDED_VIDEO("added_video"),
    SHARED_STORY("shared_story"),
    CREATED_GROUP("created_group"),
    CREATED_EVENT("created_event"),
    WALL_POST("wall_post"),
    APP_CREATED_STORY("app_created_story"),
    PUBLISHED_STORY("published_story"),
    TAGGED_IN_PHOTO("tagged_in_photo"),
    APPROVED_FRIEND("approved_friend");

    private final String mStatusType;

    PostStatusType(String statusType) {
        mStatusType = statusType;
    }

    /**
     * Matching is exact and case-sensitive; a null or unknown input returns null.
     */
    @Nullable
    public static PostStatusType fromString(String statusType) {
        // Calling equals on the constant's string lets a null input return null instead of
        // throwing.
        for (PostStatusType status : PostStatusType.values()) {
            if (status.mStatusType.equals(statusType)) {
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mStatusType;
    }
}
