package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the different types of brand profile modules.
 */
public enum BrandProfileModuleTypes {
    /**
     * The API string for ACTIVITY is not derived from its name, so lookups must go through
     * fromString.
     */
    ACTIVITY("announcements"),
    COMMUNITY_FEED("community_feed"),
    FOLLOWING_FEED("following_feed"),
    SOCIAL("social"),
    FEATURED_FEED("featured_feed");

    /** The server API string for this module type. */
    private final String mModuleString;

    /**
     * Default constructor.
     *
     * @param moduleString The server API string for this module type
     */
    BrandProfileModuleTypes(final String moduleString) {
        mModuleString = moduleString;
    }

    /**
     * Returns the {@link BrandProfileModuleTypes} corresponding to the API string.
     *
     * @param moduleString The module string to convert to a {@link BrandProfileModuleTypes}
     * @return The corresponding {@link BrandProfileModuleTypes}
     */
    @Nullable
    public static BrandProfileModuleTypes fromString(String moduleString) {
        for(BrandProfileModuleTypes moduleType : values()) {
            // The match is exact and case sensitive; a null argument matches nothing and yields
            // null.
            if(moduleType.mModuleString.equals(moduleString)) return moduleType;
        }

        // Callers must handle null for unknown module strings.
        return null;
    }

    @Override
    public String toString() {
        return mModuleString;
    }
}
