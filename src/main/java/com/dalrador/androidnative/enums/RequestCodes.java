package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * The different request codes to be used when showing child activities.
 */
public enum RequestCodes {
    /**
     * Codes must stay unique, because fromInt returns the first match.
     */
    VALIDATE_RECAPTCHA(10),
    VERIFY_EMAIL(11),
    COMPLETE_WALKTHROUGH(12),
    COMPLETE_REGISTRATION(13),
    COMPLETE_SUBSCRIPTION(14),
    SELECT_PROFILE_PHOTO_AND_CROP(15),
    SELECT_COVER_PHOTO_AND_CROP(16),
    CROP_PROFILE_PHOTO(17),
    CROP_COVER_PHOTO(18),
    EDIT_ACCOUNT_INFO(19),
    VIEW_MORE(20),
    /**
     * The gaps at 21–22 and 28–38 are unassigned, and fromInt returns null for them.
     */
    UPLOAD_PROGRESS(23),
    SELECT_MEDIA(24),
    CREATE_MEDIA(25),
    SELECT_DRIVE_FILE(26),
    REQUEST_PERMISSIONS(27),
    SELECT_CATEGORY(39),
    SELECT_ROLES(40),
    COMPLETE_LOGIN_EMAIL(41),
    COMPLETE_LOGIN_PASSWORD(42);

    /** The integer request code constant */
    private final int key;

    /**
     * Default constructor.
     *
     * @param key The integer request code constant.
     */
    RequestCodes(final int key) {
        this.key = key;
    }

    /**
     * Returns the {@link RequestCodes} corresponding to the integer code.
     *
     * @param key The request code to convert to a {@link RequestCodes}
     * @return The corresponding {@link RequestCodes}
     */
    @Nullable
    public static RequestCodes fromInt(int key) {
        for(RequestCodes action : RequestCodes.values()) {
            // Linear scan over every constant; the first code that matches wins.
            if(action.getCode() == key) return action;
        }
        // Any code not listed, including ones from other sources, gives null.
        return null;
    }

    /**
     * Returns the integer request code constant for this request.
     *
     * @return The integer request code constant for this request
     */
    public int getCode() {
        return key;
    }
}
