/*
 * Implements the view side of ChangePasswordContract. Its getters expose the three password
 * fields, and its callbacks put field errors, a loading overlay and the success result on screen.
 * onCreate builds a ChangePasswordPresenter around this activity, and onDestroy releases it. The
 * update menu item calls the presenter's submit with the settings endpoint unless showLoader has
 * marked a request as in flight. A successful change sets RESULT_OK for the caller and closes the
 * screen.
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

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.contracts.ChangePasswordContract;
import com.dalrador.androidnative.presenters.ChangePasswordPresenter;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.formfields.PasswordFormFieldView;

/**
 * Settings screen for changing the password: the current password, the new one and the new one
 * retyped. ChangePasswordPresenter checks the fields and posts them; this screen shows the result.
 */
public class ChangePasswordActivity extends BaseDalradorActivity implements ChangePasswordContract.ViewInterface {

    /**
     * Relative to the API base. The settings sibling of Endpoints.changeEmail; unlike
     * Endpoints.setPassword (the forced change at sign-in), it takes the current password too.
     */
    private static final String CHANGE_PASSWORD_ENDPOINT = "settings/account/password/update/";

    /**
     * Built in onCreate with this activity as its view, and told first in onDestroy; every menu
     * tap and every getter call goes through the same instance.
     */
    private ChangePasswordContract.PresenterInterface mPresenter;

    private PasswordFormFieldView mCurrentPasswordField;
    private PasswordFormFieldView mNewPasswordField;
    private PasswordFormFieldView mRetypePasswordField;
    private OverlayLoader mOverlayLoader;

    /**
     * Set while a change request is in flight, so a second tap on the menu item sends nothing.
     */
    private boolean mSubmitting = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_change_password_activity));

        // The presenter is created before initViews, so the field getters would find null fields
        // if they were called before initViews has run.
        mPresenter = new ChangePasswordPresenter(this);

        initViews();
    }

    private void initViews() {
        mCurrentPasswordField = (PasswordFormFieldView) findViewById(R.id.change_password_current_password_field);
        mNewPasswordField = (PasswordFormFieldView) findViewById(R.id.change_password_new_password_field);
        mRetypePasswordField = (PasswordFormFieldView) findViewById(R.id.change_password_retype_password_field);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.change_password_overlay_loader);
    }

    @Override
    protected void onDestroy() {
        // The presenter hears of the teardown before the activity's own onDestroy runs.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared update menu supplies the action_update item that onOptionsItemSelected looks
        // for; returning true shows the menu.
        getMenuInflater().inflate(R.menu.update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // Null items and other ids skip submit, but every item, the update item included, still
        // reaches the superclass, so its own handling runs as well.
        if (item != null && item.getItemId() == R.id.action_update && !mSubmitting) {
            mPresenter.submit(CHANGE_PASSWORD_ENDPOINT);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getCurrentPassword() {
        return mCurrentPasswordField.getValue();
    }

    @Override
    public String getNewPassword() {
        return mNewPasswordField.getValue();
    }

    @Override
    public String getRetypePassword() {
        return mRetypePasswordField.getValue();
    }

    /**
     * RESULT_OK is set before finish so a caller that started this screen for a result learns that
     * the change went through.
     */
    @Override
    public void onPasswordChangeSuccess() {
        Toast.makeText(this, R.string.update_password_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setCurrentPasswordError(String error) {
        mCurrentPasswordField.setError(error);
    }

    @Override
    public void setNewPasswordError(String error) {
        mNewPasswordField.setError(error);
    }

    @Override
    public void setRetypePasswordError(String error) {
        mRetypePasswordField.setError(error);
    }

    /**
     * All three blank callbacks set the same required-field string, each on its own field.
     */
    @Override
    public void onCurrentPasswordBlankError() {
        mCurrentPasswordField.setError(getResources().getString(R.string.registration_error_required_field));
    }

    @Override
    public void onNewPasswordBlankError() {
        mNewPasswordField.setError(getResources().getString(R.string.registration_error_required_field));
    }

    @Override
    public void onRetypePasswordBlankError() {
        mRetypePasswordField.setError(getResources().getString(R.string.registration_error_required_field));
    }

    /**
     * A mismatch is marked on the retype field only; the new-password field keeps whatever error
     * it had.
     */
    @Override
    public void onNewPasswordsMismatchError() {
        mRetypePasswordField.setError(getResources().getString(R.string.update_password_passwords_must_match_error));
    }

    /**
     * The flag is set before the overlay shows, and only hideLoader clears it; if hideLoader never
     * runs, the update item stays inert.
     */
    @Override
    public void showLoader() {
        mSubmitting = true;
        mOverlayLoader.show();
    }

    /**
     * Clearing the flag here is the only way further update taps are accepted again.
     */
    @Override
    public void hideLoader() {
        mSubmitting = false;
        mOverlayLoader.hide();
    }
}
