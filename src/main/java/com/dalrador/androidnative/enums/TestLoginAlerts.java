package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

public enum TestLoginAlerts {
    /**
     * Each string carries a test prefix, so these never match LoginAlerts values.
     */
    EMAIL("test_alert_email"),
    PASSWORD("test_alert_password"),
    /**
     * PROMPT_PASSWORD has no counterpart in LoginAlerts.
     */
    PROMPT_PASSWORD("test_prompt_password"),
    UPGRADE_OPTIONAL("test_alert_upgrade_optional"),
    UPGRADE_MANDATORY("test_alert_upgrade_mandatory");

    private final String mFieldKey;

    TestLoginAlerts(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the {@link TestLoginAlerts} corresponding to the API string.
     *
     * @param fieldKey The key string to convert to a {@link TestLoginAlerts}
     * @return The corresponding {@link TestLoginAlerts}
     */
    @Nullable
    public static TestLoginAlerts fromString(final String fieldKey) {
        for(TestLoginAlerts fieldConstant : values()) {
            // The match is exact and case sensitive; a null argument returns null.
            if(fieldConstant.mFieldKey.equals(fieldKey)) return fieldConstant;
        }

        // Strings without a matching test key return null.
        return null;
    }

    @Override
    public String toString() {
        return mFieldKey;
    }
}
