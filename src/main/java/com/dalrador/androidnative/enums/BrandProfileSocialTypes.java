package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the different types of brand profile social media links.
 */
public enum BrandProfileSocialTypes {
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    TWITCH("twitch"),
    INSTAGRAM("instagram");

    /** The server API string for this social media type. */
    private final String mModuleString;

    /**
     * Default constructor.
     *
     * @param moduleString The server API string for this social media type.
     */
    BrandProfileSocialTypes(final String moduleString) {
        mModuleString = moduleString;
    }

    /**
     * Returns the {@link BrandProfileSocialTypes} corresponding to the API string.
     *
     * @param moduleString The module string to convert to a {@link BrandProfileSocialTypes}
     * @return The corresponding {@link BrandProfileSocialTypes}
     */
    @Nullable
    public static BrandProfileSocialTypes fromString(String moduleString) {
        for(BrandProfileSocialTypes moduleType : values()) {
            // The match is exact and case sensitive; a null or unrecognised string falls through
            // to null.
            if(moduleType.mModuleString.equals(moduleString)) return moduleType;
        }

        // Unknown social types return null rather than throwing, so new server values are skipped
        // silently.
        return null;
    }

    @Override
    public String toString() {
        return mModuleString;
    }
}
