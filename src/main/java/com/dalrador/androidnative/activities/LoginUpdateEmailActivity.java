/*
 * Lets the user type a new email address twice and posts both copies to the change-email endpoint,
 * returning RESULT_OK and finishing once the server accepts it. onCreate wires the views: tapping
 * a field's outer container focuses its EditText, focus changes pick the container background from
 * that field's error flag, typing clears the flag, and both the submit button and the confirm
 * field's editor action go through validateFormAndSubmit. That method blocks repeat submits with
 * mHandlingSubmitRequest and runs validateForm, which copies the text into mEmail and
 * mConfirmEmail and marks bad fields. On a valid form it shows the overlay loader and calls
 * submitForm, whose failure handler re-enables submitting, shows the server's first field error or
 * a generic message, and hides the loader.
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
import com.dalrador.androidnative.models.responses.LoginUpdateEmailResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.CustomButton;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

public class LoginUpdateEmailActivity extends BaseDalradorActivity {
    /**
     * Builds an explicit Intent for this screen; a caller that starts it for a result gets
     * RESULT_OK only from the request's onSuccess.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, LoginUpdateEmailActivity.class);
    }

    /**
     * Shown when a valid form is submitted and hidden in onFailureCompletion; on success the
     * activity finishes instead.
     */
    private OverlayLoader mOverlayLoader;
    private EditText mEmailEditText;
    /**
     * Each field has an outer container, whose background drawable shows the active, inactive or
     * error state, and an inner container, whose background colour is set to error red by
     * validateForm and back to transparent by the text watchers.
     */
    private FrameLayout mEmailEditTextInnerContainerView;
    private FrameLayout mEmailEditTextContainerView;
    private EditText mConfirmEmailEditText;
    private FrameLayout mConfirmEmailEditTextInnerContainerView;
    private FrameLayout mConfirmEmailEditTextContainerView;
    private CustomButton mSubmitButton;

    /**
     * Error flags set by validateForm and read by the focus listeners, so a field that loses focus
     * keeps its error background; the text watchers clear them on the next edit.
     */
    private boolean mHasEmailError = false;
    private boolean mHasConfirmEmailError = false;

    /**
     * Copies of the field text taken by validateForm; submitForm sends these values, not the live
     * EditText contents.
     */
    private String mEmail;
    private String mConfirmEmail;

    /**
     * True from the start of a submit until validation fails or the request fails, so repeated
     * taps or editor actions do not send duplicate requests; it is not reset on success because
     * the activity finishes.
     */
    private boolean mHandlingSubmitRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_update_email);

        mEmailEditText = (EditText) findViewById(R.id.update_email_email_address_edit_text);
        mEmailEditTextInnerContainerView = (FrameLayout) findViewById(R.id.update_email_email_address_inner_container);
        mEmailEditTextContainerView = (FrameLayout) findViewById(R.id.update_email_email_address_container);
        mConfirmEmailEditText = (EditText) findViewById(R.id.update_email_confirm_email_edit_text);
        mConfirmEmailEditTextInnerContainerView = (FrameLayout) findViewById(R.id.update_email_confirm_email_inner_container);
        mConfirmEmailEditTextContainerView = (FrameLayout) findViewById(R.id.update_email_confirm_email_container);
        mSubmitButton = (CustomButton) findViewById(R.id.update_email_submit_button);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.update_email_overlay_loader);


        // Makes the whole field area tappable, not just the EditText inside it.
        mEmailEditTextContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEmailEditText.requestFocus();
            }
        });

        mConfirmEmailEditTextContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConfirmEmailEditText.requestFocus();
            }
        });


        // Gaining focus always shows the active background; on losing focus the error flag decides
        // between the error and inactive backgrounds, so an error mark survives a move to the
        // other field.
        mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                } else if (mHasEmailError) {
                    mEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                } else {
                    mEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
                }
            }
        });

        mConfirmEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mConfirmEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                } else if (mHasConfirmEmailError) {
                    mConfirmEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                } else {
                    mConfirmEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
                }
            }
        });

        // Returning true consumes the matching action so the editor does not also handle it; any
        // other action returns false and falls through to the default behaviour.
        mConfirmEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
        mEmailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first edit after an error does any work: the outer background returns
                // to active because the field being typed in has focus, and the inner red fill is
                // removed.
                if (mHasEmailError) {
                    mHasEmailError = false;
                    mEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                    mEmailEditTextInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });

        mConfirmEmailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mHasConfirmEmailError) {
                    mHasConfirmEmailError = false;
                    mConfirmEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
                    mConfirmEmailEditTextInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });
    }

    /**
     * Shared entry point for the submit button and the editor action. The flag is set before
     * validating and cleared at once when validation fails, so only a valid form keeps submits
     * blocked while the request runs; a call made while the flag is set is ignored.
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
     * Marks each bad field and returns false, or returns true when both fields are filled and
     * equal. The confirm field is checked before the email field and the equality check runs last,
     * and focusView keeps the last field assigned. Examples: email "a" with confirm "" flags only
     * confirm; both empty flags both and focuses email; "a" and "b" flags confirm as a mismatch
     * and focuses it.
     */
    private boolean validateForm() {
        mEmail = mEmailEditText.getText().toString();
        mConfirmEmail = mConfirmEmailEditText.getText().toString();

        View focusView = null;

        if (TextUtils.isEmpty(mConfirmEmail)) {
            mHasConfirmEmailError = true;
            mConfirmEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mConfirmEmailEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mConfirmEmailEditText;
        } else if (!isConfirmEmailValid(mConfirmEmail)) {
            mHasConfirmEmailError = true;
            mConfirmEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mConfirmEmailEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mConfirmEmailEditText;
        }

        if (TextUtils.isEmpty(mEmail)) {
            mHasEmailError = true;
            mEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mEmailEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mEmailEditText;
        } else if (!isEmailValid(mEmail)) {
            mHasEmailError = true;
            mEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
            mEmailEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

            focusView = mEmailEditText;
        }

        // The mismatch check needs both values non-empty, so with email empty and confirm filled
        // only the email field is flagged.
        if (!TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mConfirmEmail)) {
            if (!mEmail.equals(mConfirmEmail)) {
                mHasConfirmEmailError = true;
                mConfirmEmailEditTextContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
                mConfirmEmailEditTextInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));

                focusView = mConfirmEmailEditText;
            }
        }

        // If the flagged field did not already have focus, requesting it runs its focus listener,
        // which shows the active background over the error one until focus leaves.
        if (focusView != null) {
            focusView.requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Accepts any non-empty string; no address format is checked here.
     */
    private boolean isEmailValid(String email) {
        return email.length() > 0;
    }

    private boolean isConfirmEmailValid(String confirmEmail) {
        return confirmEmail.length() > 0;
    }

    /**
     * The keyboard is hidden again with the confirm field's window token, which covers the
     * editor-action path where the button's own hide call never ran.
     */
    private void submitForm() {
        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mConfirmEmailEditText.getWindowToken(), 0);
        }

        // Request body uses the keys email and confirm_email, filled from validateForm's copies.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("email", mEmail);
        paramsMap.put("confirm_email", mConfirmEmail);

        DLog.flattenMap(paramsMap);

        Request.post(
                this,
                Endpoints.changeEmail,
                paramsMap,
                new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                        DLog.i("onSuccess for Update Email!");
                        DLog.i(rawJsonResponse);

                        Toast.makeText(LoginUpdateEmailActivity.this, R.string.update_email_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                        // start accepting requests again after an error is returned
                        mHandlingSubmitRequest = false;

                        DLog.e("onFailure for update Email: " + rawJsonResponse);

                        // Declared outside the try so the checks below run whether or not parsing
                        // succeeded; Gson's parse errors are RuntimeExceptions, so a malformed
                        // body leaves this null and takes the generic message path.
                        LoginUpdateEmailResponse updateEmailResponse = null;
                        try {
                            updateEmailResponse = Dalrador.mGson.fromJson(
                                    rawJsonResponse,
                                    LoginUpdateEmailResponse.class
                            );
                        } catch (RuntimeException e) {
                            DLog.e("Could not parse update Email response: " + e.getMessage());
                        }

                        String presentableErrorMessage = getResources().getString(R.string.update_email_error);
                        // Only the first message of one list is shown, and focus moves to the
                        // field it refers to. The email list takes precedence: when errors.email
                        // is present, errors.confirmEmail is not consulted, even if the email list
                        // is empty, in which case the generic message stays.
                        if (updateEmailResponse != null && updateEmailResponse.errors != null) {
                            if (updateEmailResponse.errors.email != null) {
                                if (updateEmailResponse.errors.email.size() > 0) {
                                    presentableErrorMessage = updateEmailResponse.errors.email.get(0);
                                    mEmailEditText.requestFocus();
                                }
                            } else if (updateEmailResponse.errors.confirmEmail != null) {
                                if (updateEmailResponse.errors.confirmEmail.size() > 0) {
                                    presentableErrorMessage = updateEmailResponse.errors.confirmEmail.get(0);
                                    mConfirmEmailEditText.requestFocus();
                                }
                            }
                        }

                        Toast.makeText(LoginUpdateEmailActivity.this, presentableErrorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // Undoes the show() from validateFormAndSubmit so the form can be edited
                        // and sent again.
                        mOverlayLoader.hide();
                    }
                }
        );
    }
}
