package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the search result types that can be returned when searching streams.
 */
public enum StreamSearchResultTypes {
    /**
     * The wire strings are the lowercase, underscored constant names.
     */
    STREAM("stream"),
    STREAM_MARKER("stream_marker");

    private final String mFieldKey;

    StreamSearchResultTypes(final String fieldKey) {
        this.mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link StreamSearchResultTypes} corresponding to the API string.
     *
     * @param fieldKey The key string to convert to a {@link StreamSearchResultTypes}
     * @return The corresponding {@link StreamSearchResultTypes}
     */
    @Nullable
    public static StreamSearchResultTypes fromString(final String fieldKey) {
        for(StreamSearchResultTypes fieldConstant : values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(fieldKey)) return fieldConstant;
        }

        // Unknown result types return null, so callers must handle it.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
