package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the types of actions possible for a statistic record.
 */
public enum StatActionTypes {
    /**
     * The wire strings are the lowercase constant names.
     */
    OPEN("open"),
    VIEW("view");

    /** The key string to send to the server for this action */
    private final String mFieldKey;

    /**
     * Default constructor.
     *
     * @param fieldKey The key string to send to the server for this action
     */
    StatActionTypes(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link StatActionTypes} corresponding to the API string.
     *
     * @param actionString The action string to convert to a {@link StatActionTypes}
     * @return The corresponding {@link StatActionTypes}
     */
    @Nullable
    public static StatActionTypes fromString(final String actionString) {
        for(StatActionTypes fieldConstant : values()) {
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
