/*
 * Lets the user set a new password by typing it twice and posts both copies to the set-password
 * endpoint, returning RESULT_OK and finishing once the server accepts it. onCreate wires
 * tap-to-focus on each field container, focus listeners that choose the container background from
 * the field's error flag, text watchers that clear the flag on the next edit, and two submit
 * triggers: the button and the confirm field's editor action. Both triggers call
 * validateFormAndSubmit, which blocks repeat submits through mHandlingSubmitRequest and lets
 * validateForm copy and check the fields. On a valid form it shows the loader and calls
 * submitForm, which logs only masked values, posts the request and maps server field errors back
 * to a toast and a focused field.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.responses.LoginUpdatePasswordResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.CustomButton;
import com.dalrador.androidnative.views.OverlayLoader;
import com.google.gson.JsonParseException;

import java.util.HashMap;

import okhttp3.Headers;

public class LoginUpdatePasswordActivity extends BaseDalradorActivity {
    /**
     * Explicit Intent for this screen; RESULT_OK is set only in the request's onSuccess.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, LoginUpdatePasswordActivity.class);
    }

    /**
     * Shown once a valid form is submitted; onFailureCompletion hides it, and on success the
     * activity finishes instead.
     */
    private OverlayLoader mOverlayLoader;
    private EditText mPasswordEditText;
    /**
     * Outer containers carry the active, inactive or error background drawable; inner containers
     * are painted error red by validateForm and returned to transparent by the text watchers.
     */
    private FrameLayout mPasswordEditTextInnerContainerView;
    private FrameLayout mPasswordEditTextContainerView;
    private EditText mConfirmPasswordEditText;
    private FrameLayout mConfirmPasswordEditTextInnerContainerView;
    private FrameLayout mConfirmPasswordEditTextContainerView;
    private CustomButton mSubmitButton;

    /**
     * Per-field error flags: written by validateForm, read by the focus listeners to keep the
     * error look after focus leaves, and cleared by the text watchers.
     */
    private boolean mHasPasswordError = false;
    private boolean mHasConfirmPasswordError = false;

    /**
     * Values read from the fields at validation time and sent by submitForm.
     */
    private String mPassword;
    private String mConfirmPassword;

    /**
     * Submit guard: set before validating and cleared on validation failure or in onFailure; it is
     * not cleared on success because the activity finishes.
     */
    private boolean mHandlingSubmitRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_update_password);

        mPasswordEditText = (EditText) findViewById(R.id.update_password_password_edit_text);
        mPasswordEditTextInnerContainerView = (FrameLayout) findViewById(R.id.update_password_password_inner_container);
        mPasswordEditTextContainerView = (FrameLayout) findViewById(R.id.update_password_password_container);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.update_password_confirm_password_edit_text);
        mConfirmPasswordEditTextInnerContainerView = (FrameLayout) findViewById(R.id.update_password_confirm_password_inner_container);
        mConfirmPasswordEditTextContainerView = (FrameLayout) findViewById(R.id.update_password_confirm_password_container);
        mSubmitButton = (CustomButton) findViewById(R.id.update_password_submit_button);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.update_password_overlay_loader);


        // Tapping anywhere in the container focuses the EditText inside it.
        mPasswordEditTextContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPasswordEditText.requestFocus();
            }
        });

        mConfirmPasswordEditTextContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConfirmPasswordEditText.requestFocus();
            }
        });


        // On focus the field always looks active; on blur it shows the error background only while
        // mHasPasswordError is set.
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                } else if (mHasPasswordError) {
                    mPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                } else {
                    mPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
                }
            }
        });

        mConfirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mConfirmPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                } else if (mHasConfirmPasswordError) {
                    mConfirmPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                } else {
                    mConfirmPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
                }
            }
        });

        // Consumes the matching action by returning true; other actions return false so the
        // editor's default handling runs.
        mConfirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // submit on the configured IME action or the enter key
                if (actionId == getResources().getInteger(R.integer.login_ime_action_id) || actionId == EditorInfo.IME_NULL) {
                    validateFormAndSubmit();

                    return true;
                }

                return false;
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // hide keyboard manually via InputMethodManager
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSubmitButton.getWindowToken(), 0);
                }

                validateFormAndSubmit();
            }
        });

        // addTextChangedListeners to clear out the error state when user begins to type
        mPasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works only on the first edit after an error: the outer background returns to
                // active, since the field being typed in has focus, and the inner red fill is
                // removed.
                if (mHasPasswordError) {
                    mHasPasswordError = false;
                    mPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                    mPasswordEditTextInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });

        mConfirmPasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mHasConfirmPasswordError) {
                    mHasConfirmPasswordError = false;
                    mConfirmPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                    mConfirmPasswordEditTextInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });
    }

    /**
     * Shared by the button and the editor action. A call while a submit is in progress does
     * nothing, and a failed validation clears the flag at once so the user can correct the fields
     * and retry.
     */
    private void validateFormAndSubmit() {
        if (!mHandlingSubmitRequest) {
            // start handling the request so we don't send multiple requests
            mHandlingSubmitRequest = true;
            // validate the form and then submit
            if (validateForm()) {
                mOverlayLoader.show();
                submitForm();
            } else {
                mHandlingSubmitRequest = false;
            }
        }
    }

    /**
     * Returns true only when both fields are non-empty and equal, and flags each failing field
     * otherwise. The checks run confirm, then password, then equality, and focusView keeps the
     * last field assigned. Examples: both empty focuses the password field; "abc" and "abd" flags
     * the confirm field, focuses it and also shows the must-match toast.
     */
    private boolean validateForm() {
        mPassword = mPasswordEditText.getText().toString();
        mConfirmPassword = mConfirmPasswordEditText.getText().toString();

        View focusView = null;

        if (TextUtils.isEmpty(mConfirmPassword)) {
            mHasConfirmPasswordError = true;
            mConfirmPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mConfirmPasswordEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mConfirmPasswordEditText;
        } else if (!isConfirmPasswordValid(mConfirmPassword)) {
            mHasConfirmPasswordError = true;
            mConfirmPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mConfirmPasswordEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mConfirmPasswordEditText;
        }

        if (TextUtils.isEmpty(mPassword)) {
            mHasPasswordError = true;
            mPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mPasswordEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mPasswordEditText;
        } else if (!isPasswordValid(mPassword)) {
            mHasPasswordError = true;
            mPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mPasswordEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mPasswordEditText;
        }

        // Equality is tested only when both fields are filled, so the must-match toast never
        // appears alongside an empty-field error.
        if (!TextUtils.isEmpty(mPassword) && !TextUtils.isEmpty(mConfirmPassword)) {
            if (!mPassword.equals(mConfirmPassword)) {
                mHasConfirmPasswordError = true;
                mConfirmPasswordEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                mConfirmPasswordEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

                focusView = mConfirmPasswordEditText;

                Toast.makeText(this, R.string.update_password_passwords_must_match_error, Toast.LENGTH_SHORT).show();
            }
        }

        // If the flagged field did not already have focus, requesting it runs its focus listener,
        // which swaps the error background for the active one until focus leaves.
        if (focusView != null) {
            focusView.requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Any non-empty password passes; no length or character rule is applied here.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    private boolean isConfirmPasswordValid(String confirmPassword) {
        return confirmPassword.length() > 0;
    }

    /**
     * The keyboard is hidden again with the confirm field's window token; this matters for the
     * editor-action path, because only the button hides it before validating.
     */
    private void submitForm() {
        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mConfirmPasswordEditText.getWindowToken(), 0);
        }

        // Sent as new_password1 and new_password2; onFailure reads field errors back from
        // errors.password1 and errors.password2.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("new_password1", mPassword);
        paramsMap.put("new_password2", mConfirmPassword);

        // Logs a copy of the map with each value replaced by "***", so the keys appear in the log
        // but the passwords do not; the unmasked paramsMap is the one that is posted.
        HashMap<String, Object> loggedParamsMap = new HashMap<>();
        for (String key : paramsMap.keySet()) {
            loggedParamsMap.put(key, "***");
        }
        DLog.flattenMap(loggedParamsMap);

        Request.post(
                this,
                Endpoints.setPassword,
                paramsMap,
                new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                        DLog.i("onSuccess for Update Password!");
                        DLog.i(rawJsonResponse);

                        Toast.makeText(LoginUpdatePasswordActivity.this, R.string.update_password_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                        // start accepting requests again after an error is returned
                        mHandlingSubmitRequest = false;

                        DLog.e("onFailure for update Password: " + rawJsonResponse);

                        // Declared outside the try so the checks below run whether or not parsing
                        // succeeded; a null value keeps the update_password_error text.
                        LoginUpdatePasswordResponse updatePasswordResponse = null;
                        try {
                            updatePasswordResponse = Dalrador.mGson.fromJson(
                                    rawJsonResponse,
                                    LoginUpdatePasswordResponse.class
                            );
                        } catch (JsonParseException e) {
                            // not JSON; the generic message is shown below
                        }

                        String presentableErrorMessage = getResources().getString(R.string.update_password_error);
                        // password1 takes precedence: when that list is present, password2 is
                        // ignored, even if the password1 list is empty, in which case the generic
                        // message is shown. The first entry of the chosen list becomes the toast,
                        // and focus moves to the matching field.
                        if (updatePasswordResponse != null && updatePasswordResponse.errors != null) {
                            if (updatePasswordResponse.errors.password1 != null) {
                                if (updatePasswordResponse.errors.password1.size() > 0) {
                                    presentableErrorMessage = updatePasswordResponse.errors.password1.get(0);
                                    mPasswordEditText.requestFocus();
                                }
                            } else if (updatePasswordResponse.errors.password2 != null) {
                                if (updatePasswordResponse.errors.password2.size() > 0) {
                                    presentableErrorMessage = updatePasswordResponse.errors.password2.get(0);
                                    mConfirmPasswordEditText.requestFocus();
                                }
                            }
                        }

                        Toast.makeText(LoginUpdatePasswordActivity.this, presentableErrorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // Removes the overlay so the user can edit and resubmit after a failure.
                        mOverlayLoader.hide();
                    }
                }
        );
    }
}
