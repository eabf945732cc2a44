/*
 * Models the error body of a registration request, parsed with Gson. The top-level "errors" object
 * holds one optional list of FieldError entries per form field, and each entry carries a code and
 * a message. Any field the body omits stays null, so callers must null-check each list before
 * reading it.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegistrationErrorResponse {

    @Nullable
    @SerializedName("errors")
    public Errors errors;

    /**
     * Each list is null when the body has no key for that field, and it can hold several errors
     * for one field.
     */
    public class Errors {
        @Nullable
        public List<FieldError> email;

        @Nullable
        public List<FieldError> password1;

        @Nullable
        public List<FieldError> password2;

        @Nullable
        public List<FieldError> birthday;

        @Nullable
        public List<FieldError> terms;

        @Nullable
        @SerializedName("first_name")
        public List<FieldError> firstName;

        @Nullable
        @SerializedName("last_name")
        public List<FieldError> lastName;

        /**
         * Errors found under the "__all__" key instead of under a named field key.
         */
        @Nullable
        @SerializedName("__all__")
        public List<FieldError> all;
    }

    /**
     * One error entry made of a code string and a readable message.
     */
    public class FieldError {
        public String code;
        public String message;
    }

}
