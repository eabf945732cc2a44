/*
 * Validates a three-field password change form held by the view. Only when every check passes does
 * it post the current, new and retyped passwords to the given endpoint. Each check first clears
 * its field's error, then reports a blank or mismatch problem through the view. Server errors come
 * back as JSON and are routed to the matching field's error setter. mView is cast to Context for
 * the request and cleared by onDestroy.
 */
package com.dalrador.androidnative.presenters;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.interfaces.contracts.ChangePasswordContract;
import com.dalrador.androidnative.models.responses.ChangePasswordErrorResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class ChangePasswordPresenter implements ChangePasswordContract.PresenterInterface{
    private ChangePasswordContract.ViewInterface mView;

    public ChangePasswordPresenter(ChangePasswordContract.ViewInterface view) {
        mView = view;
    }

    @Override
    public void submit(String endpoint) {
        // validate the current, new and retype password form fields. If valid, update the user's password.
        if (validateFields()) {
            mView.showLoader();

            // When validation fails, nothing is sent and the loader is never shown.
            Request.post(
                    (Context) mView,
                    endpoint,
                    getRequestParams(),
                    new CustomHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String response) {
                            mView.onPasswordChangeSuccess();
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, String errorResponse) {
                            // Parses the error body as ChangePasswordErrorResponse. Gson returns
                            // null for an empty body, and a null errors object sets nothing. Each
                            // field's error is set only when its value is present and not empty.
                            ChangePasswordErrorResponse error = Dalrador.mGson.fromJson(errorResponse, ChangePasswordErrorResponse.class);
                            if (error != null) {
                                if (error.errors != null) {
                                    if (error.errors.currentPassword != null && !error.errors.currentPassword.isEmpty()) {
                                        mView.setCurrentPasswordError(error.errors.currentPassword);
                                    }

                                    if (error.errors.newPassword != null && !error.errors.newPassword.isEmpty()) {
                                        mView.setNewPasswordError(error.errors.newPassword);
                                    }

                                    if (error.errors.retypePassword != null && !error.errors.retypePassword.isEmpty()) {
                                        mView.setRetypePasswordError(error.errors.retypePassword);
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onFailureCompletion() {
                            // The loader is hidden from this failure-completion callback.
                            mView.hideLoader();
                        }
                    }
            );

        }
    }

    @VisibleForTesting
    public Map<String, Object> getRequestParams() {
        Map<String, Object> requestParams = new HashMap<String, Object>();

        requestParams.put("old_password", mView.getCurrentPassword());
        requestParams.put("new_password1", mView.getNewPassword());
        requestParams.put("new_password2", mView.getRetypePassword());

        return requestParams;
    }

    @Override
    public boolean validateCurrentPasswordNotBlank() {
        boolean isValid;

        // Clearing the error first keeps an earlier server or blank error from outliving a
        // corrected entry.
        mView.setCurrentPasswordError(null);

        String currentPasswordStr = mView.getCurrentPassword();

        if (currentPasswordStr.isEmpty()) {
            mView.onCurrentPasswordBlankError();

            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public boolean validateNewPasswordNotBlank() {
        boolean isValid;

        mView.setNewPasswordError(null);

        String newPasswordStr = mView.getNewPassword();

        if (newPasswordStr.isEmpty()) {
            mView.onNewPasswordBlankError();

            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public boolean validateRetypePasswordNotBlank() {
        boolean isValid;

        mView.setRetypePasswordError(null);

        String retypePasswordStr = mView.getRetypePassword();

        if (retypePasswordStr.isEmpty()) {
            mView.onRetypePasswordBlankError();

            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public boolean validateNewPasswordsMatch() {
        boolean isValid;

        // Clears the retype field's error again, after validateRetypePasswordNotBlank may already
        // have set it during validateFields.
        mView.setRetypePasswordError(null);

        String retypePasswordStr = mView.getRetypePassword();
        String newPasswordStr = mView.getNewPassword();

        // The comparison is exact and case-sensitive, so "Secret1" and "secret1" are a mismatch.
        // Two empty strings match, which leaves blank input to the checks above.
        if (!retypePasswordStr.equals(newPasswordStr)) {
            mView.onNewPasswordsMismatchError();

            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    @VisibleForTesting
    boolean validateFields() {
        // Every check runs even after an earlier one fails, so all fields get their messages in
        // one pass instead of stopping at the first.
        boolean isValid = true;

        if (!validateCurrentPasswordNotBlank()) {
            isValid = false;
        }

        if (!validateNewPasswordNotBlank()) {
            isValid = false;
        }

        if (!validateRetypePasswordNotBlank()) {
            isValid = false;
        }

        if (!validateNewPasswordsMatch()) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onDestroy() {
        mView = null;
    }
}
