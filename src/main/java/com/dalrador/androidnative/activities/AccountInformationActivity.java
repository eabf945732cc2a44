/*
 * Implements the account form's view contract for AccountInformationPresenter, which is created in
 * onCreate, asked to load from ACCOUNT_INFORMATION_ENDPOINT, and told when the activity is
 * destroyed. The presenter answers through this class: showLoader and hideLoader bracket each
 * request, enableMemberFields or enablePageFields picks which fields show and marks the form
 * loaded, and the setters fill the widgets. A save starts from the update menu item, which is
 * ignored until the form has loaded and while a request is in flight; the presenter then reports
 * field errors, a failure toast, or success, which finishes with RESULT_OK. The getters and
 * setters convert between widgets and plain values: null text becomes an empty string, the
 * checkbox uses "on" or empty, spinner positions map to enum ordinals, and tag chips map to a
 * string array.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.Gender;
import com.dalrador.androidnative.enums.Salutation;
import com.dalrador.androidnative.interfaces.contracts.AccountInformationContract;
import com.dalrador.androidnative.presenters.AccountInformationPresenter;
import com.dalrador.androidnative.views.ChipView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.TagsTokenEditText;
import com.dalrador.androidnative.views.formfields.CheckboxFormFieldView;
import com.dalrador.androidnative.views.formfields.DateFormFieldView;
import com.dalrador.androidnative.views.formfields.TextFormFieldView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Account information form. AccountInformationPresenter loads the account into the form and posts
 * it back; a member edits their personal fields, a page its organization fields. Opened from
 * Settings, and for a result (RESULT_OK once saved) from the profile's edit options.
 */
public class AccountInformationActivity extends BaseDalradorActivity implements AccountInformationContract.ViewInterface {

    /**
     * Relative to the API base. Read with GET and saved with POST, like the other settings forms
     * (e.g. Endpoints.getNotificationSettings); the membership acting (member or page) is the one
     * whose information it holds.
     */
    private static final String ACCOUNT_INFORMATION_ENDPOINT = "settings/membership/update/";

    /**
     * Created in onCreate with this activity as its view; onDestroy forwards to it.
     */
    private AccountInformationContract.PresenterInterface mPresenter;

    /**
     * Shown and hidden together with mRequestInFlight, so the overlay is up exactly while saves
     * are blocked.
     */
    private OverlayLoader mOverlayLoader;
    /**
     * Made visible by enableMemberFields or enablePageFields, the same calls that set mDataLoaded.
     */
    private LinearLayout mFormContainer;

    // Page-only field
    private TextFormFieldView mOrganizationNameField;

    // Member-only fields
    private LinearLayout mSalutationContainer;
    /**
     * Its positions are read and written as ordinals of Salutation, so the entries must stay in
     * the enum's declared order.
     */
    private Spinner mSalutationSpinner;
    /**
     * Spinners have no setError of their own, so salutation errors go to this separate TextView
     * through setSpinnerError.
     */
    private TextView mSalutationError;
    private TextFormFieldView mFirstNameField;
    private TextFormFieldView mMiddleNameField;
    private TextFormFieldView mLastNameField;
    private CheckboxFormFieldView mDisplayFormalNameField;
    private DateFormFieldView mBirthdayField;
    /**
     * Hidden or shown as a whole so the gender label, spinner and error view change visibility
     * together.
     */
    private LinearLayout mGenderContainer;
    private Spinner mGenderSpinner;
    private TextView mGenderError;

    // Fields for both
    private TextFormFieldView mMemberTitleField;
    private TextFormFieldView mAddressField;
    private TextFormFieldView mCityField;
    private TextFormFieldView mStateField;
    private TextFormFieldView mZipField;
    private TextFormFieldView mUrlField;
    private TextFormFieldView mDisplayedEmailAddressField;
    private TextFormFieldView mPhoneNumberField;
    private TextFormFieldView mPhoneNumberExtField;
    private TextFormFieldView mInfoField;
    /**
     * Each tag is one chip; getTags and setTags convert between the chips and plain strings.
     */
    private TagsTokenEditText mTagsField;

    /**
     * Set once the account has loaded; saving is ignored before that, so an empty form is never
     * posted over the account.
     */
    private boolean mDataLoaded = false;
    /**
     * Set while the presenter's load or save request is in flight (between showLoader and
     * hideLoader).
     */
    private boolean mRequestInFlight = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, AccountInformationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_information);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_account_information_activity));

        // The presenter has to exist before initViews and the load below, since its callbacks and
        // onDestroy use it.
        mPresenter = new AccountInformationPresenter(this);

        // The views are looked up before the load is requested, because the presenter's callbacks
        // write straight into these fields.
        initViews();
        // Runs on every creation, so a recreated activity loads the account again and replaces
        // whatever was in the form.
        mPresenter.getAccountInformation(ACCOUNT_INFORMATION_ENDPOINT);
    }

    private void initViews() {
        mOverlayLoader = (OverlayLoader) findViewById(R.id.account_information_overlay_loader);
        mFormContainer = (LinearLayout) findViewById(R.id.account_information_form_container);

        mOrganizationNameField = (TextFormFieldView) findViewById(R.id.account_information_organization_name_field);

        mSalutationContainer = (LinearLayout) findViewById(R.id.account_information_salutation_container);
        mSalutationSpinner = (Spinner) findViewById(R.id.account_information_salutation_spinner);
        mSalutationError = (TextView) findViewById(R.id.account_information_salutation_error);
        mFirstNameField = (TextFormFieldView) findViewById(R.id.account_information_first_name_field);
        mMiddleNameField = (TextFormFieldView) findViewById(R.id.account_information_middle_name_field);
        mLastNameField = (TextFormFieldView) findViewById(R.id.account_information_last_name_field);
        mDisplayFormalNameField = (CheckboxFormFieldView) findViewById(R.id.account_information_display_formal_name_field);
        mBirthdayField = (DateFormFieldView) findViewById(R.id.account_information_birthday_field);
        mGenderContainer = (LinearLayout) findViewById(R.id.account_information_gender_container);
        mGenderSpinner = (Spinner) findViewById(R.id.account_information_gender_spinner);
        mGenderError = (TextView) findViewById(R.id.account_information_gender_error);

        mMemberTitleField = (TextFormFieldView) findViewById(R.id.account_information_member_title_field);
        mAddressField = (TextFormFieldView) findViewById(R.id.account_information_address_field);
        mCityField = (TextFormFieldView) findViewById(R.id.account_information_city_field);
        mStateField = (TextFormFieldView) findViewById(R.id.account_information_state_field);
        mZipField = (TextFormFieldView) findViewById(R.id.account_information_zip_field);
        mUrlField = (TextFormFieldView) findViewById(R.id.account_information_url_field);
        mDisplayedEmailAddressField = (TextFormFieldView) findViewById(R.id.account_information_displayed_email_address_field);
        mPhoneNumberField = (TextFormFieldView) findViewById(R.id.account_information_phone_number_field);
        mPhoneNumberExtField = (TextFormFieldView) findViewById(R.id.account_information_phone_number_ext_field);
        mInfoField = (TextFormFieldView) findViewById(R.id.account_information_info_field);
        mTagsField = (TagsTokenEditText) findViewById(R.id.account_information_tags_field);
        // The tags field gets its hint from the tags header string.
        mTagsField.setHint(getResources().getString(R.string.account_information_tags_header));
    }

    @Override
    protected void onDestroy() {
        // The presenter is told before the activity's own teardown runs.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // Example: while the initial load runs, showLoader has set mRequestInFlight and
        // enable*Fields has not yet set mDataLoaded, so a tap does nothing; after hideLoader and a
        // mode choice, a tap clears the old errors and starts one save, and further taps are
        // ignored until hideLoader runs again.
        if (item != null && item.getItemId() == R.id.action_update && mDataLoaded && !mRequestInFlight) {
            clearErrors();
            mPresenter.saveAccountInformation(ACCOUNT_INFORMATION_ENDPOINT);
        }

        // The superclass result is returned even when the update item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The presenter only sets the errors the server names, so the errors of an earlier attempt are
     * cleared before each save.
     */
    private void clearErrors() {
        setOrganizationNameError(null);
        setFirstNameError(null);
        setMiddleNameError(null);
        setLastNameError(null);
        setSalutationError(null);
        setDisplayFormalNameError(null);
        setMemberTitleError(null);
        setBirthdayError(null);
        setAddressError(null);
        setCityError(null);
        setStateError(null);
        setZipError(null);
        setUrlError(null);
        setGenderError(null);
        setDisplayedEmailAddressError(null);
        setPhoneNumberError(null);
        setPhoneNumberExtError(null);
        setInfoError(null);
    }

    /**
     * Shows an error under a spinner; null or empty hides it.
     */
    private void setSpinnerError(TextView errorView, @Nullable String error) {
        // An empty string is treated like null, so a blank server message hides the view instead
        // of showing an empty line.
        if (error == null || error.isEmpty()) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoader() {
        // Blocks the update action until hideLoader clears it again.
        mRequestInFlight = true;
        mOverlayLoader.show();
    }

    @Override
    public void hideLoader() {
        mRequestInFlight = false;
        mOverlayLoader.hide();
    }

    @Override
    public void enableMemberFields() {
        // The member and page layouts are mirror images; whichever enable call comes last decides
        // what shows. Hidden fields keep their values, and their getters still read them.
        mOrganizationNameField.setVisibility(View.GONE);

        mSalutationContainer.setVisibility(View.VISIBLE);
        mFirstNameField.setVisibility(View.VISIBLE);
        mMiddleNameField.setVisibility(View.VISIBLE);
        mLastNameField.setVisibility(View.VISIBLE);
        mDisplayFormalNameField.setVisibility(View.VISIBLE);
        mBirthdayField.setVisibility(View.VISIBLE);
        mGenderContainer.setVisibility(View.VISIBLE);

        mFormContainer.setVisibility(View.VISIBLE);
        // From here on the update action may post the form.
        mDataLoaded = true;
    }

    @Override
    public void enablePageFields() {
        mOrganizationNameField.setVisibility(View.VISIBLE);

        mSalutationContainer.setVisibility(View.GONE);
        mFirstNameField.setVisibility(View.GONE);
        mMiddleNameField.setVisibility(View.GONE);
        mLastNameField.setVisibility(View.GONE);
        mDisplayFormalNameField.setVisibility(View.GONE);
        mBirthdayField.setVisibility(View.GONE);
        mGenderContainer.setVisibility(View.GONE);

        mFormContainer.setVisibility(View.VISIBLE);
        // A page's form is loaded too, so saving is allowed from this point.
        mDataLoaded = true;
    }

    @Override
    public void showSaveAccountInformationError() {
        Toast.makeText(this, R.string.error_save_account_information, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveAccountInformationSuccess() {
        Toast.makeText(this, R.string.account_information_save_success, Toast.LENGTH_SHORT).show();
        // The result is set before finish so the caller opened for a result receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onGetAccountInformationError() {
        // The presenter leaves the loader to this callback when loading fails.
        hideLoader();
        Toast.makeText(this, R.string.error_get_account_information, Toast.LENGTH_SHORT).show();
        // Nothing was loaded, so mDataLoaded stays false and the form could never be saved; the
        // screen is closed instead.
        finish();
    }

    /**
     * Text fields take an empty string for a value the response lacks.
     */
    private static String valueOrEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    @Override
    public String getFirstName() {
        // The field's value is returned as entered; no trimming or null handling happens here.
        return mFirstNameField.getValue();
    }

    @Override
    public void setFirstName(String firstName) {
        mFirstNameField.setValue(valueOrEmpty(firstName));
    }

    @Override
    public void setFirstNameError(@Nullable String error) {
        // A null error is what clearErrors passes to remove an earlier message.
        mFirstNameField.setError(error);
    }

    @Override
    public String getMiddleName() {
        return mMiddleNameField.getValue();
    }

    @Override
    public void setMiddleName(String middleName) {
        mMiddleNameField.setValue(valueOrEmpty(middleName));
    }

    @Override
    public void setMiddleNameError(@Nullable String error) {
        mMiddleNameField.setError(error);
    }

    @Override
    public String getLastName() {
        return mLastNameField.getValue();
    }

    @Override
    public void setLastName(String lastName) {
        mLastNameField.setValue(valueOrEmpty(lastName));
    }

    @Override
    public void setLastNameError(@Nullable String error) {
        mLastNameField.setError(error);
    }

    @Override
    public boolean getDisplayFormalName() {
        // Any non-empty value counts as checked. Example: setDisplayFormalName(true) stores "on"
        // and reading returns true; false stores "" and reading returns false.
        return !mDisplayFormalNameField.getValue().isEmpty();
    }

    @Override
    public void setDisplayFormalName(boolean displayFormalName) {
        // The checkbox field holds a string, so the boolean is encoded as "on" or empty.
        mDisplayFormalNameField.setValue(displayFormalName ? "on" : "");
    }

    @Override
    public void setDisplayFormalNameError(@Nullable String error) {
        mDisplayFormalNameField.setError(error);
    }

    @Override
    public String getAddress() {
        return mAddressField.getValue();
    }

    @Override
    public void setAddress(String address) {
        mAddressField.setValue(valueOrEmpty(address));
    }

    @Override
    public void setAddressError(@Nullable String error) {
        mAddressField.setError(error);
    }

    @Override
    public String getCity() {
        return mCityField.getValue();
    }

    @Override
    public void setCity(String city) {
        mCityField.setValue(valueOrEmpty(city));
    }

    @Override
    public void setCityError(@Nullable String error) {
        mCityField.setError(error);
    }

    @Override
    public String getState() {
        return mStateField.getValue();
    }

    @Override
    public void setState(String state) {
        mStateField.setValue(valueOrEmpty(state));
    }

    @Override
    public void setStateError(@Nullable String error) {
        mStateField.setError(error);
    }

    @Override
    public String getZip() {
        return mZipField.getValue();
    }

    @Override
    public void setZip(String zip) {
        mZipField.setValue(valueOrEmpty(zip));
    }

    @Override
    public void setZipError(@Nullable String error) {
        mZipField.setError(error);
    }

    @Override
    public String getDisplayedEmailAddress() {
        return mDisplayedEmailAddressField.getValue();
    }

    @Override
    public void setDisplayedEmailAddress(String displayedEmailAddress) {
        mDisplayedEmailAddressField.setValue(valueOrEmpty(displayedEmailAddress));
    }

    @Override
    public void setDisplayedEmailAddressError(@Nullable String error) {
        mDisplayedEmailAddressField.setError(error);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumberField.getValue();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumberField.setValue(valueOrEmpty(phoneNumber));
    }

    @Override
    public void setPhoneNumberError(@Nullable String error) {
        mPhoneNumberField.setError(error);
    }

    @Override
    public String getPhoneNumberExt() {
        return mPhoneNumberExtField.getValue();
    }

    @Override
    public void setPhoneNumberExt(String phoneNumberExt) {
        mPhoneNumberExtField.setValue(valueOrEmpty(phoneNumberExt));
    }

    @Override
    public void setPhoneNumberExtError(@Nullable String error) {
        mPhoneNumberExtField.setError(error);
    }

    /**
     * The spinner lists the Salutation values in their declared order.
     */
    @Nullable
    @Override
    public Salutation getSalutation() {
        // getSelectedItemPosition gives -1 when nothing is selected, which this check turns into
        // null.
        int position = mSalutationSpinner.getSelectedItemPosition();
        // This also returns null if the spinner lists more entries than the enum. Example: with an
        // item at position 2 selected, Salutation.values()[2] is returned.
        if (position < 0 || position >= Salutation.values().length) {
            return null;
        }
        return Salutation.values()[position];
    }

    /**
     * A null salutation selects the first entry, NONE.
     */
    @Override
    public void setSalutation(@Nullable Salutation salutation) {
        // The ordinal is used directly as the spinner position, which holds only while the entries
        // match the enum's order.
        mSalutationSpinner.setSelection(salutation == null ? 0 : salutation.ordinal());
    }

    @Override
    public void setSalutationError(@Nullable String error) {
        setSpinnerError(mSalutationError, error);
    }

    /**
     * The spinner lists the Gender values in their declared order.
     */
    @Nullable
    @Override
    public Gender getGender() {
        int position = mGenderSpinner.getSelectedItemPosition();
        // The same bounds check as for the salutation: no selection, or a position past the last
        // Gender value, gives null.
        if (position < 0 || position >= Gender.values().length) {
            return null;
        }
        return Gender.values()[position];
    }

    /**
     * A null gender selects the first entry, UNDISCLOSED.
     */
    @Override
    public void setGender(@Nullable Gender gender) {
        // As with the salutation, the ordinal is the spinner position.
        mGenderSpinner.setSelection(gender == null ? 0 : gender.ordinal());
    }

    @Override
    public void setGenderError(@Nullable String error) {
        setSpinnerError(mGenderError, error);
    }

    @Nullable
    @Override
    public Calendar getBirthday() {
        // The birthday is passed straight through from the date field as a Calendar, with no
        // conversion here.
        return mBirthdayField.getDate();
    }

    @Override
    public void setBirthday(Calendar birthday) {
        mBirthdayField.setDate(birthday);
    }

    @Override
    public void setBirthdayError(@Nullable String error) {
        mBirthdayField.setError(error);
    }

    @Override
    public String getMemberTitle() {
        return mMemberTitleField.getValue();
    }

    @Override
    public void setMemberTitle(String memberTitle) {
        mMemberTitleField.setValue(valueOrEmpty(memberTitle));
    }

    @Override
    public void setMemberTitleError(@Nullable String error) {
        mMemberTitleField.setError(error);
    }

    @Override
    public String getOrganizationName() {
        // Shown only for pages, but read whatever the mode; for a member it holds whatever was
        // last set.
        return mOrganizationNameField.getValue();
    }

    @Override
    public void setOrganizationName(String organizationName) {
        mOrganizationNameField.setValue(valueOrEmpty(organizationName));
    }

    @Override
    public void setOrganizationNameError(@Nullable String error) {
        mOrganizationNameField.setError(error);
    }

    @Override
    public String getInfo() {
        return mInfoField.getValue();
    }

    @Override
    public void setInfo(String info) {
        mInfoField.setValue(valueOrEmpty(info));
    }

    @Override
    public void setInfoError(@Nullable String error) {
        mInfoField.setError(error);
    }

    /**
     * One entry per tag chip, in the order shown.
     */
    @Override
    public String[] getTags() {
        ArrayList<String> tags = new ArrayList<>();
        // Each chip's text is taken in the order getTokens returns them.
        for (ChipView chip : mTagsField.getTokens()) {
            tags.add(chip.getText());
        }
        // The array is sized to the list, so toArray fills it in place and returns it.
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * Replaces the chips with the given tags; null leaves none.
     */
    @Override
    public void setTags(List<String> tags) {
        for (ChipView chip : mTagsField.getTokens()) {
            mTagsField.removeToken(chip);
        }

        if (tags != null) {
            for (String tag : tags) {
                // Each tag becomes one chip, in list order.
                mTagsField.addToken(tag);
            }
        }
    }

    @Override
    public String getUrl() {
        return mUrlField.getValue();
    }

    @Override
    public void setUrl(String url) {
        // A missing URL in the response leaves the field empty rather than null.
        mUrlField.setValue(valueOrEmpty(url));
    }

    @Override
    public void setUrlError(@Nullable String error) {
        mUrlField.setError(error);
    }
}
