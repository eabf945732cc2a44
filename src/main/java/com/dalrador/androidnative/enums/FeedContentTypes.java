package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the different types of content that can exist within the feed. Used for specifying the
 * source screen which to retrieve this content.
 */
public enum FeedContentTypes {
    POST("post"),
    POLL("poll"),
    CONDENSED("condensed");

    /** The key string to send to the server for this content type */
    private final String mFieldKey;

    /**
     * Default constructor.
     *
     * @param fieldKey The key string to send to the server for this content type
     */
    FeedContentTypes(final String fieldKey) {
        this.mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link FeedContentTypes} corresponding to the API string.
     *
     * @param fieldKey The key string to convert to a {@link FeedContentTypes}
     * @return The corresponding {@link FeedContentTypes}
     */
    @Nullable
    public static FeedContentTypes fromString(final String fieldKey) {
        for(FeedContentTypes fieldConstant : FeedContentTypes.values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(fieldKey)) return fieldConstant;
        }

        // Callers get null for unrecognised feed content.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
