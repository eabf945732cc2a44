/*
 * Declares the contract for a change-password form. The view exposes the current, new and retyped
 * passwords, an error setter for each field, callbacks for blank fields and mismatched passwords,
 * loader control and a success callback. The presenter runs each check separately, each returning
 * a boolean, and submits to an endpoint given on the call.
 */
package com.dalrador.androidnative.interfaces.contracts;

public interface ChangePasswordContract {
    interface ViewInterface {
        String getCurrentPassword();

        String getNewPassword();

        String getRetypePassword();

        void onPasswordChangeSuccess();

        void setCurrentPasswordError(String error);

        void setNewPasswordError(String error);

        void setRetypePasswordError(String error);

        void onCurrentPasswordBlankError();

        void onNewPasswordBlankError();

        void onRetypePasswordBlankError();

        void onNewPasswordsMismatchError();

        void showLoader();

        void hideLoader();
    }

    interface PresenterInterface extends BasePresenterInterface {
        boolean validateCurrentPasswordNotBlank();

        boolean validateNewPasswordNotBlank();

        boolean validateRetypePasswordNotBlank();

        boolean validateNewPasswordsMatch();

        /**
         * The endpoint is passed on each call rather than held by the presenter.
         */
        void submit(String changePasswordEndpoint);
    }
}
