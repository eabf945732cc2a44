package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * The different types of results possible from attempting to perform a step of the login process.
 */
public enum LoginAlerts {
    UPGRADE_MANDATORY("upgrade_mandatory"),
    UPGRADE_OPTIONAL("upgrade_optional"),
    EMAIL("email"),
    PASSWORD("password");

    private final String mFieldKey;

    LoginAlerts(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link LoginAlerts} corresponding to the API string.
     *
     * @param fieldKey The key string to convert to a {@link LoginAlerts}
     * @return The corresponding {@link LoginAlerts}
     */
    @Nullable
    public static LoginAlerts fromString(final String fieldKey) {
        for(LoginAlerts fieldConstant : values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(fieldKey)) return fieldConstant;
        }

        // An unrecognised alert gives null, so callers must check before switching.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
