package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the types of features available.
 */
public enum FeatureTypes {
    ALBUMS("albums"),
    /**
     * The API string differs from the constant name here and for FORUMS and STREAMS.
     */
    ANNOUNCEMENTS("broadcasts"),
    DRIVE("drive"),
    FEED("feed"),
    HASHTAGS("hashtags"),
    NOTIFICATIONS("notifications"),
    PROFILE("profile"),
    BRAND_PROFILE("brand-profile"),
    CHECKINS("check-ins"),
    COMMUNITY_SWITCHER("community-switcher"),
    /**
     * Still present so that fromString can resolve the server string.
     */
    @Deprecated DISCOUNTS("discounts"),
    EVENTS("events"),
    FORUMS("topics"),
    GROUPS("groups"),
    LEADERBOARDS("leaderboards"),
    MESSAGES("messages"),
    PAGES("pages"),
    POLLS("polls"),
    STORE("store"),
    STREAMS("streaming"),
    TRENDS("trends");

    /** The server API string for this feature. */
    private final String mFeatureString;

    /**
     * Default constructor.
     *
     * @param featureString The server API string for this feature
     */
    FeatureTypes(final String featureString) {
        mFeatureString = featureString;
    }

    /**
     * Returns the {@link FeatureTypes} corresponding to the API string.
     *
     * @param featureString The feature string to convert to a {@link FeatureTypes}
     * @return The corresponding {@link FeatureTypes}
     */
    @Nullable
    public static FeatureTypes fromString(final String featureString) {
        for(FeatureTypes featureType : values()) {
            // The match is exact and case sensitive, so a hyphenated key like "check-ins" must
            // match exactly; null matches nothing.
            if(featureType.mFeatureString.equals(featureString)) return featureType;
        }

        // Features the app does not know resolve to null.
        return null;
    }

    @Override
    public String toString() {
        return mFeatureString;
    }
}
