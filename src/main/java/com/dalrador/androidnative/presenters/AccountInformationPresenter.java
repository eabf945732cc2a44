/*
 * Acts as the link between an account form view and the server. getAccountInformation fetches
 * JSON, Gson maps it onto AccountInformationResponse, and assignDataToForm pushes each value into
 * the view. saveAccountInformation does the reverse: it reads the view into a request map and
 * posts it. mView is the only state, and it is cast to Context for every request, so the view
 * passed in must be a Context. Callbacks that touch the view check mView first, because onDestroy
 * may clear it before a response arrives. On a failed save, per-field server messages are joined
 * by getErrorString and set on the matching view fields.
 */
package com.dalrador.androidnative.presenters;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.AccountInformationField;
import com.dalrador.androidnative.enums.Gender;
import com.dalrador.androidnative.enums.Salutation;
import com.dalrador.androidnative.interfaces.contracts.AccountInformationContract;
import com.dalrador.androidnative.models.responses.AccountInformationErrorResponse;
import com.dalrador.androidnative.models.responses.AccountInformationResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

/**
 * Presenter for the account information form: loads the account into the view and posts the edited
 * fields back, choosing the member or page field set from Dalrador.isUsingAsMember().
 */
public class AccountInformationPresenter implements AccountInformationContract.PresenterInterface {

    /**
     * Set once by the constructor and cleared by onDestroy. getAccountInformation and
     * saveAccountInformation call showLoader on it without a null check, so they must run while
     * the view is alive.
     */
    private AccountInformationContract.ViewInterface mView;

    public AccountInformationPresenter(AccountInformationContract.ViewInterface view) {
        mView = view;
    }

    @Override
    public void onDestroy() {
        // Dropping the view reference lets it be collected; callbacks that arrive afterwards
        // check for a null mView and return without touching it.
        mView = null;
    }

    /**
     * Parses a month-day-year string that allows single-digit fields, so "3-7-1990" becomes March
     * 7, 1990 at midnight in the default time zone. A string that does not fit the pattern throws
     * ParseException, which assignDataToForm catches. Parsing is lenient by default, so
     * "13-1-1990" rolls over to January 1, 1991 instead of failing.
     */
    @VisibleForTesting
    Calendar getCalendarFromDateString(String dateString) throws ParseException {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("M-d-yyyy", Locale.ENGLISH);
        Date parsedDate = sdf.parse(dateString);
        cal.setTime(parsedDate);

        return cal;
    }

    /**
     * Copies each response value into its view setter in one pass, mapping the salutation and
     * gender strings through their enums' fromString first. When response.data is null, nothing is
     * set and neither field group is enabled, so the form keeps whatever it showed before.
     */
    private void assignDataToForm(AccountInformationResponse response) {
        if (response.data != null) {
            mView.setOrganizationName(response.data.organizationName);
            mView.setFirstName(response.data.firstName);
            mView.setMiddleName(response.data.middleName);
            mView.setLastName(response.data.lastName);
            mView.setSalutation(Salutation.fromString(response.data.salutation));
            mView.setDisplayFormalName(response.data.displayFormalName);
            mView.setMemberTitle(response.data.title);


            // Only the birthday is guarded. A bad date string skips setBirthday and is reported as
            // a warning, while the fields after it are still filled. A null birthday leaves the
            // view's birthday as it was.
            try {
                if (response.data.birthday != null) {
                    mView.setBirthday(getCalendarFromDateString(response.data.birthday));
                }
            } catch (ParseException e) {
                // A new exception carries a fixed message into the warning report, so neither the
                // ParseException nor the date text is passed on.
                Exception ex = new Exception("The birthday string in the response data could not be parsed");
                RavenUtils.reportWarning(ex, null);
            }

            mView.setAddress(response.data.address);
            mView.setCity(response.data.city);
            mView.setState(response.data.state);
            mView.setZip(response.data.zip);
            mView.setUrl(response.data.url);
            mView.setGender(Gender.fromString(response.data.gender));
            mView.setDisplayedEmailAddress(response.data.displayedEmailAddress);
            mView.setPhoneNumber(response.data.phoneNumber);
            mView.setPhoneNumberExt(response.data.phoneNumberExt);
            mView.setInfo(response.data.info);
            mView.setTags(response.data.tags);

            // Field groups are enabled only after data arrives. The same flag chooses the member
            // or page parameter set in saveAccountInformation, so the enabled fields match what is
            // later sent.
            if (Dalrador.isUsingAsMember()) {
                mView.enableMemberFields();
            } else {
                mView.enablePageFields();
            }
        }
    }

    /**
     * Formats with the same "M-d-yyyy" pattern the parser accepts, so a day in March 1990 goes out
     * as "3-7-1990" without zero padding; like the parser, it uses Locale.ENGLISH.
     */
    @VisibleForTesting
    String getDateStringRequestParam(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("M-d-yyyy", Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    /**
     * Walks every AccountInformationField value and keys each entry by field.toString(). Values
     * with no case here, such as ORGANIZATION_NAME, are left out. Plain text fields are put even
     * when the view returns null, since HashMap accepts null values.
     */
    @VisibleForTesting
    Map<String, Object> getSaveAccountInformationParamsForMember() {
        Map<String, Object> requestParams = new HashMap<String, Object>();

        // With input fields and genders, process the submission value based on its view's instance
        // along with its input field name

        AccountInformationField[] values = AccountInformationField.values();
        for(AccountInformationField field : values) {
            String fieldName = field.toString();

            // Enum order sets the visit order, but the HashMap does not keep any order in the
            // resulting map.
            switch (field) {

                case FIRST_NAME:
                    requestParams.put(fieldName, mView.getFirstName());
                    break;

                case MIDDLE_NAME:
                    requestParams.put(fieldName, mView.getMiddleName());
                    break;

                case LAST_NAME:
                    requestParams.put(fieldName, mView.getLastName());
                    break;

                // When the view has no selection, the salutation key is left out entirely rather
                // than sent empty; gender below works the same way.
                case SALUTATION:
                    if (mView.getSalutation() != null) {
                        requestParams.put(fieldName, mView.getSalutation().toString());
                    }

                    break;

                case DISPLAY_FORMAL_NAME:
                    requestParams.put(fieldName, mView.getDisplayFormalName());
                    break;

                case MEMBER_TITLE:
                    requestParams.put(fieldName, mView.getMemberTitle());
                    break;

                // A missing birthday is sent as an empty string so the key is always present.
                // Otherwise it is formatted without padding, for example "3-7-1990".
                case BIRTHDAY:
                    if (mView.getBirthday() == null) {
                        requestParams.put(fieldName, "");

                    } else {
                        requestParams.put(fieldName, getDateStringRequestParam(mView.getBirthday()));
                    }

                    break;

                case ADDRESS:
                    requestParams.put(fieldName, mView.getAddress());
                    break;

                case CITY:
                    requestParams.put(fieldName, mView.getCity());
                    break;

                case STATE:
                    requestParams.put(fieldName, mView.getState());
                    break;

                case ZIP:
                    requestParams.put(fieldName, mView.getZip());
                    break;

                case URL:
                    requestParams.put(fieldName, mView.getUrl());
                    break;

                case GENDER:
                    if (mView.getGender() != null) {
                        requestParams.put(fieldName, mView.getGender().toString());
                    }

                    break;

                case DISPLAYED_EMAIL_ADDRESS:
                    requestParams.put(fieldName, mView.getDisplayedEmailAddress());
                    break;

                case PHONE_NUMBER:
                    requestParams.put(fieldName, mView.getPhoneNumber());
                    break;

                case PHONE_NUMBER_EXT:
                    requestParams.put(fieldName, mView.getPhoneNumberExt());
                    break;

                case INFO:
                    requestParams.put(fieldName, mView.getInfo());
                    break;

                case TAGS:
                    requestParams.put(fieldName, mView.getTags());
                    break;
            }
        }

        return requestParams;
    }

    /**
     * Builds the page set: organization name plus title, address, URL, contact fields, info and
     * tags. Person fields such as names, salutation, birthday and gender have no case here and are
     * never sent. Keys again come from field.toString().
     */
    @VisibleForTesting
    Map<String, Object> getSaveAccountInformationParamsForPage() {
        Map<String, Object> requestParams = new HashMap<String, Object>();

        // With input fields and genders, process the submission value based on its view's instance
        // along with its input field name

        AccountInformationField[] values = AccountInformationField.values();
        for(AccountInformationField field : values) {
            String fieldName = field.toString();

            switch (field) {

                case MEMBER_TITLE:
                    requestParams.put(fieldName, mView.getMemberTitle());
                    break;

                case ADDRESS:
                    requestParams.put(fieldName, mView.getAddress());
                    break;

                case CITY:
                    requestParams.put(fieldName, mView.getCity());
                    break;

                case STATE:
                    requestParams.put(fieldName, mView.getState());
                    break;

                case ZIP:
                    requestParams.put(fieldName, mView.getZip());
                    break;

                case URL:
                    requestParams.put(fieldName, mView.getUrl());
                    break;

                case DISPLAYED_EMAIL_ADDRESS:
                    requestParams.put(fieldName, mView.getDisplayedEmailAddress());
                    break;

                case PHONE_NUMBER:
                    requestParams.put(fieldName, mView.getPhoneNumber());
                    break;

                case PHONE_NUMBER_EXT:
                    requestParams.put(fieldName, mView.getPhoneNumberExt());
                    break;

                case INFO:
                    requestParams.put(fieldName, mView.getInfo());
                    break;

                case TAGS:
                    requestParams.put(fieldName, mView.getTags());
                    break;

                case ORGANIZATION_NAME:
                    requestParams.put(fieldName, mView.getOrganizationName());
                    break;
            }
        }

        return requestParams;
    }

    /**
     * Sets an error only for fields whose message list is present and non-empty. Other fields keep
     * their existing error state rather than being cleared. A null errors object sets nothing, and
     * the server's name list goes to the organization name field.
     */
    private void setFormValidationErrors(AccountInformationErrorResponse response) {
        if (response.errors != null) {
            // An empty list is treated like a missing one, so getErrorString never receives an
            // empty list from here.
            if (response.errors.name != null && !response.errors.name.isEmpty()) {
                mView.setOrganizationNameError(getErrorString(response.errors.name));
            }

            if (response.errors.firstName != null && !response.errors.firstName.isEmpty()) {
                mView.setFirstNameError(getErrorString(response.errors.firstName));
            }

            if (response.errors.middleName != null && !response.errors.middleName.isEmpty()) {
                mView.setMiddleNameError(getErrorString(response.errors.middleName));
            }

            if (response.errors.lastName != null && !response.errors.lastName.isEmpty()) {
                mView.setLastNameError(getErrorString(response.errors.lastName));
            }

            if (response.errors.salutation != null && !response.errors.salutation.isEmpty()) {
                mView.setSalutationError(getErrorString(response.errors.salutation));
            }

            if (response.errors.displayFormalName != null && !response.errors.displayFormalName.isEmpty()) {
                mView.setDisplayFormalNameError(getErrorString(response.errors.displayFormalName));
            }

            if (response.errors.title != null && !response.errors.title.isEmpty()) {
                mView.setMemberTitleError(getErrorString(response.errors.title));
            }

            if (response.errors.birthday != null && !response.errors.birthday.isEmpty()) {
                mView.setBirthdayError(getErrorString(response.errors.birthday));
            }

            if (response.errors.address != null && !response.errors.address.isEmpty()) {
                mView.setAddressError(getErrorString(response.errors.address));
            }

            if (response.errors.city != null && !response.errors.city.isEmpty()) {
                mView.setCityError(getErrorString(response.errors.city));
            }

            if (response.errors.state != null && !response.errors.state.isEmpty()) {
                mView.setStateError(getErrorString(response.errors.state));
            }

            if (response.errors.zip != null && !response.errors.zip.isEmpty()) {
                mView.setZipError(getErrorString(response.errors.zip));
            }

            if (response.errors.url != null && !response.errors.url.isEmpty()) {
                mView.setUrlError(getErrorString(response.errors.url));
            }

            if (response.errors.gender != null && !response.errors.gender.isEmpty()) {
                mView.setGenderError(getErrorString(response.errors.gender));
            }

            if (response.errors.displayedEmailAddress != null && !response.errors.displayedEmailAddress.isEmpty()) {
                mView.setDisplayedEmailAddressError(getErrorString(response.errors.displayedEmailAddress));
            }

            if (response.errors.phoneNumber != null && !response.errors.phoneNumber.isEmpty()) {
                mView.setPhoneNumberError(getErrorString(response.errors.phoneNumber));
            }

            if (response.errors.phoneNumberExt != null && !response.errors.phoneNumberExt.isEmpty()) {
                mView.setPhoneNumberExtError(getErrorString(response.errors.phoneNumberExt));
            }

            if (response.errors.info != null && !response.errors.info.isEmpty()) {
                mView.setInfoError(getErrorString(response.errors.info));
            }
        }
    }

    /**
     * Joins messages with a newline between them and none at the end. For example, ["Required",
     * "Too long"] becomes "Required\nToo long", a single message comes back unchanged, and an
     * empty list gives an empty string. The list must not be null; the only caller checks that
     * first.
     */
    @VisibleForTesting
    String getErrorString(List<String> errorList) {
        StringBuilder sb = new StringBuilder();

        Iterator li = errorList.listIterator();
        while (li.hasNext()) {
            sb.append((String) li.next());

            // Checking hasNext after appending puts the separator only between items.
            if (li.hasNext()) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    @Override
    public void getAccountInformation(String endpoint) {
        // The loader is shown before the request starts and is hidden in onSuccess once the form
        // is filled.
        mView.showLoader();

        Request.get(
                (Context) mView,
                endpoint,
                null,
                new CustomHttpResponseHandler() {
                    @Override // on success, render the data
                    protected void onSuccess(int statusCode, Headers headers, String response) {
                        // A response that arrives after onDestroy is dropped here instead of
                        // touching a released view.
                        if (mView == null) {
                            return;
                        }
                        DLog.logLongResponse(response);

                        AccountInformationResponse dataResponse = Dalrador.mGson.fromJson(response, AccountInformationResponse.class);

                        assignDataToForm(dataResponse);

                        mView.hideLoader();
                    }

                    // Nothing is done with an error status or body when loading.
                    @Override // when the server responds that something went wrong.
                    protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                        // do nothing
                    }

                    @Override // when the request fails
                    protected void onFailureCompletion() {
                        // Same late-response guard as onSuccess before reporting the load error to
                        // the view.
                        if (mView == null) {
                            return;
                        }
                        mView.onGetAccountInformationError();
                    }
                }
        );
    }

    @Override
    public void saveAccountInformation(String endpoint) {
        // Parameters are read from the view right after the loader is shown, so the request
        // carries the form as it stood at the moment of the call.
        mView.showLoader();

        Map<String, Object> requestParams;

        if (Dalrador.isUsingAsMember()) {
            requestParams = getSaveAccountInformationParamsForMember();

        } else {
            requestParams = getSaveAccountInformationParamsForPage();
        }

        Request.post(
                (Context) mView,
                endpoint,
                requestParams,
                new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String response) {
                        // Late-response guard, as in getAccountInformation; success is reported to
                        // the view before the loader is hidden.
                        if (mView == null) {
                            return;
                        }
                        mView.onSaveAccountInformationSuccess();
                        mView.hideLoader();
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                        if (mView == null) {
                            return;
                        }
                        // When the error body holds per-field messages, field errors are set
                        // before the general save error is shown.
                        AccountInformationErrorResponse response = null;
                        try {
                            // Gson throws JsonSyntaxException for a body that is not valid JSON
                            // and returns null for an empty one. Both cases leave response null
                            // and skip the field errors.
                            response = Dalrador.mGson.fromJson(errorResponse, AccountInformationErrorResponse.class);
                        } catch (JsonSyntaxException e) {
                            // Not a field error body; only the general save error is shown.
                        }
                        if (response != null) {
                            setFormValidationErrors(response);
                        }
                        // The general save error is shown whether or not any field errors were
                        // set.
                        mView.showSaveAccountInformationError();
                    }

                    @Override
                    protected void onFailureCompletion() {
                        if (mView == null) {
                            return;
                        }
                        // Hides the loader after a failed save; a successful save hides it in
                        // onSuccess instead.
                        mView.hideLoader();
                    }
                }
        );
    }
}
