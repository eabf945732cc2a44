/*
 * Holds registration form field keys and two INTENT-prefixed keys; unlike its siblings, it has no
 * private constructor.
 */
package com.dalrador.androidnative.constants;

public class RegistrationConstants {
    public static final String KEY_BIRTHDAY = "birthday";
    /**
     * Birthday parts are suffixed by position: 0 year, 1 month, 2 day.
     */
    public static final String KEY_BIRTHDAY_DAY = "birthday_2";
    public static final String KEY_BIRTHDAY_MONTH = "birthday_1";
    public static final String KEY_BIRTHDAY_YEAR = "birthday_0";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_IS_VALIDATION_ONLY = "is_validation_only";
    public static final String KEY_LAST_NAME = "last_name";
    /**
     * The password and retype fields differ only in suffixes 1 and 2.
     */
    public static final String KEY_PASSWORD = "password1";
    public static final String KEY_PASSWORD_RETYPE = "password2";
    public static final String KEY_RECAPTCHA_TOKEN = "recaptcha_token";
    public static final String KEY_TERMS = "terms";

    public static final String INTENT_COMMUNITY_ID = "community_id";
    public static final String INTENT_USE_RECAPTCHA = "use_recaptcha";
}
