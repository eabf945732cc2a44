package com.dalrador.androidnative.enums;

/**
 * Defines the field keys corresponding to user profile information.
 */
public enum AccountInformationField {
    /**
     * Each constant's string is the key sent to the server, so renaming a constant is safe but
     * changing its string is not.
     */
    ORGANIZATION_NAME("organization_name"),
    FIRST_NAME("first_name"),
    MIDDLE_NAME("middle_name"),
    LAST_NAME("last_name"),
    SALUTATION("salutation"),
    DISPLAY_FORMAL_NAME("display_formal_name"),
    /**
     * The constant name and the server key differ here, so the enum name cannot stand in for the
     * key.
     */
    MEMBER_TITLE("title"),
    BIRTHDAY("birthday"),
    ADDRESS("address"),
    CITY("city"),
    STATE("state"),
    ZIP("zip"),
    URL("url"),
    GENDER("gender"),
    DISPLAYED_EMAIL_ADDRESS("displayed_email_address"),
    PHONE_NUMBER("phone_number"),
    PHONE_NUMBER_EXT("phone_number_ext"),
    INFO("info"),
    TAGS("tags");

    /** The key string to send to the server for this field */
    private final String mFieldKey;

    /**
     * Default constructor.
     *
     * @param fieldKey The key string to send to the server for this field
     */
    AccountInformationField(final String fieldKey) {
        mFieldKey = fieldKey;
    }

    /**
     * Returns the API string corresponding to this field.
     *
     * @return The API string corresponding to this field
     */
    @Override
    public String toString() {
        // toString returns the server key, so string concatenation or String.valueOf yields the
        // API value.
        return mFieldKey;
    }
}
