package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the types of featured content possible. Used for specifying to the server what type of
 * featured content to update or view.
 */
public enum FeaturedContentTypes {
    POST("post"),
    POLL("poll"),
    STREAM("stream"),
    EVENT("event");

    private final String mFieldKey;

    FeaturedContentTypes(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link FeaturedContentTypes} corresponding to the API string.
     *
     * @param fieldKey The key string to convert to a {@link FeaturedContentTypes}
     * @return The corresponding {@link FeaturedContentTypes}
     */
    @Nullable
    public static FeaturedContentTypes fromString(final String fieldKey) {
        for(FeaturedContentTypes fieldConstant : values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(fieldKey)) return fieldConstant;
        }

        // Unknown featured types return null.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
