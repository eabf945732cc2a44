package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the types of content able to be viewed.
 */
public enum StatContentTypes {
    POST("posts"),
    POLL("polls"),
    LISTING("listings"),
    EVENT("events"),
    /**
     * The wire strings are plural and sometimes differ from the name: ANNOUNCEMENT is
     * "broadcasts", DRIVE is "files".
     */
    ANNOUNCEMENT("broadcasts"),
    PROFILE("profiles"),
    DRIVE("files"),
    STREAM("streams");

    /** The key string to send to the server for this content type */
    private final String mFieldKey;

    /**
     * Default constructor.
     *
     * @param fieldKey The key string to send to the server for this content type
     */
    StatContentTypes(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link StatContentTypes} corresponding to the API string.
     *
     * @param contentString The content string to convert to a {@link StatContentTypes}
     * @return The corresponding {@link StatContentTypes}
     */
    @Nullable
    public static StatContentTypes fromString(final String contentString) {
        for(StatContentTypes fieldConstant : values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(contentString)) return fieldConstant;
        }

        // Unknown content types return null.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
