package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * The different result codes to be used when returning for child activities.
 */
public enum ResultCodes {
    /**
     * These values equal Android's Activity.RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER.
     */
    RESULT_OK(-1),
    RESULT_CANCELED(0),
    RESULT_FIRST_USER(1),
    DELETE_FORUM_DISCUSSION(5);

    private final int key;

    ResultCodes(final int key) {
        this.key = key;
    }

    /**
     * Returns the {@link ResultCodes} corresponding to the integer code.
     *
     * @param key The result code to convert to a {@link ResultCodes}
     * @return The corresponding {@link ResultCodes}
     */
    @Nullable
    public static ResultCodes fromInt(int key) {
        for(ResultCodes action : ResultCodes.values()) {
            // Linear scan; codes are unique, so at most one constant matches.
            if(action.getCode() == key) return action;
        }
        // Unlisted result codes return null.
        return null;
    }

    /**
     * Returns the integer result code constant for this result.
     *
     * @return The integer result code constant for this result
     */
    public int getCode() {
        return key;
    }
}
