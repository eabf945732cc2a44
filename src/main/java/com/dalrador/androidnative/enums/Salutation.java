package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the possible salutation/greeting values for a user.
 */
public enum Salutation {
    /**
     * An empty string stands for no salutation; NONE resolves only from exactly "".
     */
    NONE(""),
    MR("MR"),
    MRS("MRS"),
    MS("MS"),
    /**
     * The wire strings are not always the constant names: MISS is "MSS", ATTY is "ATT", COACH is
     * "COA".
     */
    MISS("MSS"),
    DR("DR"),
    ATTY("ATT"),
    COACH("COA");

    /** The string associated with this salutation value */
    private final String mSalutationString;

    /**
     * Default constructor.
     *
     * @param stateConstant The string associated with this salutation value
     */
    Salutation(final String stateConstant) {
        mSalutationString = stateConstant;
    }

    /**
     * Returns the {@link Salutation} corresponding to the API string.
     *
     * @param salutationString The salutation string to convert to a {@link Salutation}
     * @return The corresponding {@link Salutation}
     */
    @Nullable
    public static Salutation fromString(final String salutationString) {
        for(Salutation fieldConstant : values()) {
            // The match is exact and case sensitive; "mr" does not resolve.
            if(fieldConstant.mSalutationString.equals(salutationString)) return fieldConstant;
        }
        // Unlike Gender, an unmatched value gives null rather than NONE.
        return null;
    }

    @Override
    public String toString() {
        return mSalutationString;
    }
}
