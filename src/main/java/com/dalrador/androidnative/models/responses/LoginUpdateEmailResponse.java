/*
 * Gson model for a failed email update, with message lists for "email" and "confirm_email".
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginUpdateEmailResponse {
    @Nullable
    public Errors errors;

    public class Errors {
        @Nullable
        public List<String> email;
        @SerializedName("confirm_email") @Nullable
        public List<String> confirmEmail;
    }
}
