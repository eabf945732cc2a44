/*
 * Gson model for a failed password update, with optional message lists for password1 and
 * password2.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import java.util.List;

public class LoginUpdatePasswordResponse {
    @Nullable
    public Errors errors;

    public class Errors {
        @Nullable
        public List<String> password1;
        @Nullable
        public List<String> password2;
    }
}
