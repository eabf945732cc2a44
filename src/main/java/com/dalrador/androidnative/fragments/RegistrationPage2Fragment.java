package com.dalrador.androidnative.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.RegistrationActivity;
import com.dalrador.androidnative.constants.RegistrationConstants;
import com.dalrador.androidnative.models.responses.RegistrationErrorResponse;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.CustomButton;

import java.util.HashMap;
import java.util.List;

/**
 * Second registration page: the account's e-mail, password (typed twice) and the acceptance of
 * the terms. The submit button hands over to RegistrationActivity, which validates both pages and
 * posts the form; the server's errors for these fields come back through setErrors.
 */
public class RegistrationPage2Fragment extends BaseDalradorFragment {
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private CheckBox mTermsCheckBox;
    private TextView mEmailErrorText, mPasswordErrorText, mConfirmPasswordErrorText, mTermsErrorText, mFormErrorText;
    private CustomButton mSubmitButton;
    private FrameLayout mEmailEditTextContainer, mPasswordEditTextContainer, mConfirmPasswordEditTextContainer,
            mEmailEditTextInnerContainer, mPasswordEditTextInnerContainer, mConfirmPasswordEditTextInnerContainer;

    /**
     * Each flag records whether its field shows an error. The text watchers read it to decide
     * whether to clear the error, and the focus listener reads it to pick the error look.
     */
    private boolean mHasEmailError = false;
    private boolean mHasPasswordError = false;
    private boolean mHasConfirmPasswordError = false;
    private boolean mHasTermsError = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is returned for the fragment to attach, so it is not attached to container
        // here.
        View view = inflater.inflate(R.layout.registration_page_2, container, false);

        mEmailEditText = (EditText) view.findViewById(R.id.registration_form_email_edit_text);
        mPasswordEditText = (EditText) view.findViewById(R.id.registration_form_password_edit_text);
        mConfirmPasswordEditText = (EditText) view.findViewById(R.id.registration_form_confirm_password_edit_text);
        mTermsCheckBox = (CheckBox) view.findViewById(R.id.registration_form_terms_checkbox);

        mEmailEditTextContainer = (FrameLayout) view.findViewById(R.id.registration_form_email_container);
        mPasswordEditTextContainer = (FrameLayout) view.findViewById(R.id.registration_form_password_container);
        mConfirmPasswordEditTextContainer = (FrameLayout) view.findViewById(R.id.registration_form_confirm_password_container);

        // As on the first page, the inner containers carry the error colour and the outer ones the
        // active, inactive or error drawable.
        mEmailEditTextInnerContainer = (FrameLayout) view.findViewById(R.id.registration_form_email_inner_container);
        mPasswordEditTextInnerContainer = (FrameLayout) view.findViewById(R.id.registration_form_password_inner_container);
        mConfirmPasswordEditTextInnerContainer = (FrameLayout) view.findViewById(R.id.registration_form_confirm_password_inner_container);

        mEmailErrorText = (TextView) view.findViewById(R.id.registration_form_email_error_text);
        mPasswordErrorText = (TextView) view.findViewById(R.id.registration_form_password_error_text);
        mConfirmPasswordErrorText = (TextView) view.findViewById(R.id.registration_form_confirm_password_error_text);
        mTermsErrorText = (TextView) view.findViewById(R.id.registration_form_terms_error_text);
        mFormErrorText = (TextView) view.findViewById(R.id.registration_form_page_2_error_text);

        mSubmitButton = (CustomButton) view.findViewById(R.id.registration_form_page_2_submit_button);

        initField(mEmailEditTextContainer, mEmailEditText);
        initField(mPasswordEditTextContainer, mPasswordEditText);
        initField(mConfirmPasswordEditTextContainer, mConfirmPasswordEditText);

        // Each field's first edit after an error clears that error, as on the first page.
        mEmailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasEmailError) {
                    // The flag is cleared before the views change, so hasFieldError already
                    // reports no error if focus then leaves the field.
                    mHasEmailError = false;
                    clearFieldError(mEmailEditTextContainer, mEmailEditTextInnerContainer, mEmailErrorText);
                }
            }
        });

        mPasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasPasswordError) {
                    mHasPasswordError = false;
                    clearFieldError(mPasswordEditTextContainer, mPasswordEditTextInnerContainer, mPasswordErrorText);
                }
            }
        });

        mConfirmPasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasConfirmPasswordError) {
                    mHasConfirmPasswordError = false;
                    clearFieldError(mConfirmPasswordEditTextContainer, mConfirmPasswordEditTextInnerContainer, mConfirmPasswordErrorText);
                }
            }
        });

        mTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking never brings the error back; only validateData or setErrors show it
                // again. Only the text is hidden, as the checkbox has no frame to restyle.
                if (isChecked && mHasTermsError) {
                    mHasTermsError = false;
                    mTermsErrorText.setVisibility(View.GONE);
                }
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment may be detached when the click arrives; then getContext is null and
                // the keyboard is left as it is, as it is when the service lookup returns null.
                if (getContext() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mSubmitButton.getWindowToken(), 0);
                    }
                }

                // The activity validates both pages (this one through validateData), shows the page
                // with errors, and submits only when both pass.
                if (getActivity() != null && getActivity() instanceof RegistrationActivity) {
                    ((RegistrationActivity) getActivity()).onSecondPageCompleted();
                }
            }
        });

        return view;
    }

    @Override
    public void initialize() {
        // Nothing to load; the views are wired in onCreateView.
        mIsInitialized = true;
    }

    /**
     * A tap on the field's frame focuses its text field, and the frame shows the active look while
     * the field has focus, the error look after it loses focus with an error outstanding.
     */
    private void initField(final FrameLayout container, final EditText editText) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.requestFocus();
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus takes precedence over the error look. An erroneous field shows the active
                // frame while focused and the red frame again after leaving, until its text
                // changes.
                if (hasFocus) {
                    container.setBackgroundResource(R.drawable.registration_form_field_active_background);
                } else if (hasFieldError(editText)) {
                    container.setBackgroundResource(R.drawable.registration_form_field_error_background);
                } else {
                    container.setBackgroundResource(R.drawable.registration_form_field_inactive_background);
                }
            }
        });
    }

    /**
     * Any other text field falls back to the retyped password's flag. initField is called only
     * with these three fields, so that branch serves only the retyped password.
     */
    private boolean hasFieldError(EditText editText) {
        if (editText == mEmailEditText) {
            return mHasEmailError;
        } else if (editText == mPasswordEditText) {
            return mHasPasswordError;
        } else {
            return mHasConfirmPasswordError;
        }
    }

    /**
     * Both layers change, the outer frame's drawable and the inner container's colour;
     * clearFieldError resets both.
     */
    private void showFieldError(FrameLayout container, FrameLayout innerContainer, TextView errorText, String message) {
        container.setBackgroundResource(R.drawable.registration_form_field_error_background);
        innerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * The field is being edited, so it has focus and gets the active look back.
     */
    private void clearFieldError(FrameLayout container, FrameLayout innerContainer, TextView errorText) {
        container.setBackgroundResource(R.drawable.registration_form_field_active_background);
        innerContainer.setBackgroundColor(getResources().getColor(R.color.white));
        errorText.setVisibility(View.GONE);
    }

    /**
     * All checks run, so every failing field is marked at once: an empty e-mail or password, a
     * retyped password that differs from the first, and terms that are not accepted. The e-mail's
     * form and the password's strength are left to the server.
     */
    public boolean validateData() {
        boolean valid = true;

        // Only the e-mail is trimmed, so an e-mail of spaces counts as empty. The passwords are
        // checked as typed, so a password of spaces passes here.
        if (mEmailEditText.getText().toString().trim().length() == 0) {
            valid = false;
            mHasEmailError = true;
            showFieldError(mEmailEditTextContainer, mEmailEditTextInnerContainer, mEmailErrorText,
                    getResources().getString(R.string.registration_error_required_field));
        }

        if (mPasswordEditText.getText().toString().length() == 0) {
            valid = false;
            mHasPasswordError = true;
            showFieldError(mPasswordEditTextContainer, mPasswordEditTextInnerContainer, mPasswordErrorText,
                    getResources().getString(R.string.registration_error_required_field));
        }

        // The mismatch is reported only when the retyped password is not empty. Example: "abc" and
        // "abd" mark only the retyped field. An empty first password with "x" retyped marks the
        // first as required and the second as a mismatch.
        if (mConfirmPasswordEditText.getText().toString().length() == 0) {
            valid = false;
            mHasConfirmPasswordError = true;
            showFieldError(mConfirmPasswordEditTextContainer, mConfirmPasswordEditTextInnerContainer, mConfirmPasswordErrorText,
                    getResources().getString(R.string.registration_error_required_field));
        } else if (!mConfirmPasswordEditText.getText().toString().equals(mPasswordEditText.getText().toString())) {
            valid = false;
            mHasConfirmPasswordError = true;
            showFieldError(mConfirmPasswordEditTextContainer, mConfirmPasswordEditTextInnerContainer, mConfirmPasswordErrorText,
                    getResources().getString(R.string.registration_error_passwords_do_not_match));
        }

        // The terms have no frame, so only the text under the checkbox shows the error.
        if (!mTermsCheckBox.isChecked()) {
            valid = false;
            mHasTermsError = true;
            mTermsErrorText.setText(getResources().getString(R.string.registration_error_terms_not_accepted));
            mTermsErrorText.setVisibility(View.VISIBLE);
        }

        return valid;
    }

    /**
     * The e-mail is trimmed and the passwords are sent as typed; an empty field leaves its key out.
     * The terms go as "on" only when accepted, as a checked form checkbox would.
     */
    public HashMap<String, Object> getData() {
        HashMap<String, Object> data = new HashMap<>();
        // getEmail trims on each call, so an e-mail of only spaces is left out like an empty one.
        if (getEmail().length() != 0) {
            data.put(RegistrationConstants.KEY_EMAIL, getEmail());
        }
        if (getPassword().length() != 0) {
            data.put(RegistrationConstants.KEY_PASSWORD, getPassword());
        }
        // The retyped password is sent as typed even when it differs from the first.
        if (mConfirmPasswordEditText.getText().toString().length() != 0) {
            data.put(RegistrationConstants.KEY_PASSWORD_RETYPE, mConfirmPasswordEditText.getText().toString());
        }
        if (mTermsCheckBox.isChecked()) {
            data.put(RegistrationConstants.KEY_TERMS, "on");
        }

        return data;
    }

    /**
     * Shows the first server message for each field of this page, and the errors not tied to a
     * field ("__all__") above the form. Fields without errors keep their current state.
     */
    public void setErrors(@Nullable RegistrationErrorResponse.Errors errors) {
        // A null error object changes nothing on the page, not even the form message.
        if (errors == null) {
            return;
        }

        String message = getFirstMessage(errors.email);
        if (message != null) {
            mHasEmailError = true;
            showFieldError(mEmailEditTextContainer, mEmailEditTextInnerContainer, mEmailErrorText, message);
        }

        message = getFirstMessage(errors.password1);
        if (message != null) {
            mHasPasswordError = true;
            showFieldError(mPasswordEditTextContainer, mPasswordEditTextInnerContainer, mPasswordErrorText, message);
        }

        message = getFirstMessage(errors.password2);
        if (message != null) {
            mHasConfirmPasswordError = true;
            showFieldError(mConfirmPasswordEditTextContainer, mConfirmPasswordEditTextInnerContainer, mConfirmPasswordErrorText, message);
        }

        message = getFirstMessage(errors.terms);
        if (message != null) {
            mHasTermsError = true;
            mTermsErrorText.setText(message);
            mTermsErrorText.setVisibility(View.VISIBLE);
        }

        // Unlike the field messages, the form message is hidden when the response has none, so one
        // from an earlier submission does not stay on screen.
        message = getFirstMessage(errors.all);
        if (message != null) {
            mFormErrorText.setText(message);
            mFormErrorText.setVisibility(View.VISIBLE);
        } else {
            mFormErrorText.setVisibility(View.GONE);
        }
    }

    @Nullable
    private String getFirstMessage(@Nullable List<RegistrationErrorResponse.FieldError> fieldErrors) {
        // An empty list or a null first entry counts as no error for that field.
        if (fieldErrors != null && fieldErrors.size() > 0 && fieldErrors.get(0) != null) {
            return fieldErrors.get(0).message;
        }
        return null;
    }

    /**
     * Set by local validation or server errors; each clears when the user changes that field.
     */
    public boolean hasErrors() {
        // The form message does not count here; it has no flag.
        return mHasEmailError || mHasPasswordError || mHasConfirmPasswordError || mHasTermsError;
    }

    /**
     * The e-mail is the account's username; RegistrationActivity returns it to the login screen.
     */
    public String getEmail() {
        return mEmailEditText.getText().toString().trim();
    }

    public String getPassword() {
        // Not trimmed, so spaces at either end stay part of the password.
        return mPasswordEditText.getText().toString();
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_registration;
    }
}
