package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the various types of shared content possible. Used for specifying to the server what type
 * of shared content to resolve.
 */
public enum SharedContentTypes {
    POST("post"),
    STREAM("stream"),
    EVENT("event"),
    ALBUM("album"),
    ALBUM_CONTENT("album_content");

    /** The field key string to send to the server for this shared content type */
    private final String mFieldKey;

    /**
     * Default constructor.
     *
     * @param fieldKey The field key string to send to the server for this shared content type
     */
    SharedContentTypes(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link SharedContentTypes} corresponding to the API string.
     *
     * @param fieldKey The field key string to convert to a {@link SharedContentTypes}
     * @return The corresponding {@link SharedContentTypes}
     */
    @Nullable
    public static SharedContentTypes fromString(final String fieldKey) {
        for(SharedContentTypes fieldConstant : values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(fieldKey)) return fieldConstant;
        }

        // Unknown shared types return null, so callers must check.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
