package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the types of tagged content that can exist.
 */
public enum TagDetailTypes {
    POST("post"),
    COMMENT("comment"),
    /**
     * ANNOUNCEMENT is sent as "broadcast", not "announcement".
     */
    ANNOUNCEMENT("broadcast"),
    EVENT("event"),
    POLL("poll"),
    ALBUM("album"),
    ALBUM_CONTENT("album_content"),
    STREAM("stream"),
    PROFILE("profile"),
    TOPIC("topic"),
    DISCUSSION("discussion"),
    LISTING("listing");

    /** The key string to send to the server for this content type */
    private final String mFieldKey;

    /**
     * Default constructor.
     *
     * @param fieldKey The key string to send to the server for this content type
     */
    TagDetailTypes(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link TagDetailTypes} corresponding to the API string.
     *
     * @param detailsString The details string to convert to a {@link TagDetailTypes}
     * @return The corresponding {@link TagDetailTypes}
     */
    @Nullable
    public static TagDetailTypes fromString(final String detailsString) {
        for(TagDetailTypes fieldConstant : TagDetailTypes.values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(detailsString)) return fieldConstant;
        }

        // Unrecognised tag detail types return null.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
