/*
 * Checks the two email fields locally, then posts them and finishes with RESULT_OK once the API
 * accepts the change. Tapping the update action runs validateFields and, only if it passes,
 * submit. mSubmitting is the state both paths share: set in submit and cleared in
 * onFailureCompletion, so taps during a request are ignored. On failure the API's per-field errors
 * are put back on the matching fields.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.responses.LoginUpdateEmailResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.formfields.TextFormFieldView;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Settings screen for changing the account email. The new address is entered twice and posted as
 * email and confirm_email, the same form LoginUpdateEmailActivity sends at sign-in.
 */
public class ChangeEmailActivity extends BaseDalradorActivity {

    private TextFormFieldView mEmailField;
    private TextFormFieldView mConfirmEmailField;
    private OverlayLoader mOverlayLoader;

    /**
     * Set while a request is in flight so that repeated taps send only one request.
     */
    private boolean mSubmitting = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, ChangeEmailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_change_email_activity));

        initViews();
    }

    private void initViews() {
        mEmailField = (TextFormFieldView) findViewById(R.id.change_email_email_field);
        mConfirmEmailField = (TextFormFieldView) findViewById(R.id.change_email_confirm_email_field);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.change_email_overlay_loader);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // A null item or any other menu item falls through to the superclass untouched.
        if (item != null && item.getItemId() == R.id.action_update && !mSubmitting) {
            if (validateFields()) {
                submit();
            }
        }

        // The superclass is called even when the update was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks every field before returning, so all errors show at once. Errors from an earlier
     * attempt are cleared first.
     */
    private boolean validateFields() {
        boolean isValid = true;

        String email = mEmailField.getValue();
        String confirmEmail = mConfirmEmailField.getValue();

        mEmailField.setError(null);
        mConfirmEmailField.setError(null);

        // Only a zero-length value is rejected; an address made of spaces passes this check.
        if (email.isEmpty()) {
            mEmailField.setError(getResources().getString(R.string.registration_error_required_field));
            isValid = false;
        }

        // The match is tested only when the confirm field has text, so an empty confirm field
        // shows one error rather than two.
        if (confirmEmail.isEmpty()) {
            mConfirmEmailField.setError(getResources().getString(R.string.registration_error_required_field));
            isValid = false;
        } else if (!confirmEmail.equals(email)) {
            mConfirmEmailField.setError(getResources().getString(R.string.change_email_emails_must_match_error));
            isValid = false;
        }

        return isValid;
    }

    private void submit() {
        mSubmitting = true;
        mOverlayLoader.show();

        HashMap<String, Object> params = new HashMap<>();
        // Values are read again from the fields at send time, the same text validateFields has
        // just checked.
        params.put("email", mEmailField.getValue());
        params.put("confirm_email", mConfirmEmailField.getValue());

        Request.post(this, Endpoints.changeEmail, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(ChangeEmailActivity.this, R.string.update_email_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                // mSubmitting is not reset on success; the activity finishes instead.
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                DLog.e("onFailure for change email: " + errorResponse);

                // Field errors are shown on their fields; without any, the generic message is
                // shown as a toast.
                boolean hasFieldErrors = false;
                // The error body is read as LoginUpdateEmailResponse, whose errors hold a list of
                // messages for each field.
                LoginUpdateEmailResponse response = Dalrador.mGson.fromJson(errorResponse, LoginUpdateEmailResponse.class);
                if (response != null && response.errors != null) {
                    if (response.errors.email != null && !response.errors.email.isEmpty()) {
                        // Only the first message of each list is shown.
                        mEmailField.setError(response.errors.email.get(0));
                        hasFieldErrors = true;
                    }

                    if (response.errors.confirmEmail != null && !response.errors.confirmEmail.isEmpty()) {
                        mConfirmEmailField.setError(response.errors.confirmEmail.get(0));
                        hasFieldErrors = true;
                    }
                }

                // For example a body with errors only under confirm_email marks that field and
                // shows no toast; a body with neither list shows the toast.
                if (!hasFieldErrors) {
                    Toast.makeText(ChangeEmailActivity.this, R.string.update_email_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Cleared here so the user can correct the fields and submit again.
                mSubmitting = false;
                mOverlayLoader.hide();
            }
        });
    }
}
