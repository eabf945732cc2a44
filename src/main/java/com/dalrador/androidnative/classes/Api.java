/*
 * Builds API endpoint URLs as strings by formatting a path template with arguments and appending
 * it to a versioned base URL; no request is made here.
 */
package com.dalrador.androidnative.classes;

import java.util.Locale;

/**
 * API static method organizer.
 * <p/>
 * Every static method should return a formatted URL.
 */

public class Api {
    /**
     * Read once when the class loads, from the dalrador.api system property or a built-in default;
     * later changes to the property are not seen.
     */
    private static final String BASE_URL = System.getProperty("dalrador.api", "https://api.app.example") + "/v1.0/";

    private Api() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    private static String format(String query, Object... objects) {
        // Locale.ENGLISH keeps %d output as ASCII digits on any device locale, so networkId 42
        // yields the base plus "community/42/".
        return String.format(Locale.ENGLISH, BASE_URL + query, objects);
    }

    public static String getBrandProfileLayout(int networkId) {
        return format("community/%d/", networkId);
    }

    public static String getBrandProfileTwitter(int networkId) {
        return format("community/%d/twitter/", networkId);
    }

    public static String getBrandProfileFacebook(int networkId) {
        return format("community/%d/facebook/", networkId);
    }
}
