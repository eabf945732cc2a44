package com.dalrador.androidnative.enums;

/**
 * Defines the possible gender values.
 */
public enum Gender {
    /**
     * The empty string doubles as the wire value and the fallback.
     */
    UNDISCLOSED(""),
    MALE("M"),
    FEMALE("F");

    /** The string associated with this gender value. */
    private final String mGenderString;

    /**
     * Default constructor.
     *
     * @param genderString The string associated with this gender value
     */
    Gender(final String genderString) {
        mGenderString = genderString;
    }

    /**
     * Returns the {@link Gender} corresponding to the API string.
     *
     * @param genderString The gender string to convert to a {@link Gender}
     * @return The corresponding {@link Gender}, or {@link #UNDISCLOSED} if none matches
     */
    public static Gender fromString(final String genderString) {
        for(Gender gender : values()) {
            // The match is exact and case sensitive, so lowercase "m" is not MALE.
            if(gender.mGenderString.equals(genderString)) return gender;
        }

        // Unlike the other lookups this never returns null; any unmatched or null input becomes
        // UNDISCLOSED.
        return Gender.UNDISCLOSED;
    }

    @Override
    public String toString() {
        return mGenderString;
    }
}
