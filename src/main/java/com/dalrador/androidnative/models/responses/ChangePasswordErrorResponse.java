/*
 * Gson model for a failed password change, with one optional message string per field.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordErrorResponse {

    @Nullable
    public Errors errors;

    /**
     * The field names differ from the JSON keys: old_password maps to currentPassword,
     * new_password1 to newPassword, and new_password2 to retypePassword.
     */
    public class Errors {
        @SerializedName("old_password") @Nullable
        public String currentPassword;
        @SerializedName("new_password2") @Nullable
        public String retypePassword;
        @SerializedName("new_password1") @Nullable
        public String newPassword;
    }
}
