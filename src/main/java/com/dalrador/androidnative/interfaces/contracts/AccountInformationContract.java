/*
 * Declares the contract between an account information screen and its presenter. The presenter
 * loads and saves account data, taking the endpoint string on each call, and inherits onDestroy
 * from BasePresenterInterface. The view provides loader control, two field-enabling calls, and
 * separate success and error callbacks for loading and saving. Most of the view is a set of
 * per-field accessors that the presenter reads and fills: name parts, address, contact details,
 * salutation, gender, birthday, title, organization, info, tags and URL.
 */
package com.dalrador.androidnative.interfaces.contracts;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.Gender;
import com.dalrador.androidnative.enums.Salutation;

import java.util.Calendar;
import java.util.List;

public interface AccountInformationContract {
    interface PresenterInterface extends BasePresenterInterface {
        void saveAccountInformation(String getAccountInformationEndpoint);

        void getAccountInformation(String getAccountInformationEndpoint);
    }

    interface ViewInterface {
        void showLoader();

        void hideLoader();

        void enableMemberFields();

        void enablePageFields();

        void showSaveAccountInformationError();

        void onSaveAccountInformationSuccess();

        String getFirstName();

        void setFirstName(String firstName);

        void setFirstNameError(@Nullable String error);

        String getMiddleName();

        void setMiddleName(String middleName);

        void setMiddleNameError(@Nullable String error);

        String getLastName();

        void setLastName(String lastName);

        void setLastNameError(@Nullable String error);

        /**
         * The formal-name flag is a primitive boolean, so unlike salutation, gender and birthday
         * its getter cannot report "no value".
         */
        boolean getDisplayFormalName();

        void setDisplayFormalName(boolean displayFormalName);

        void setDisplayFormalNameError(@Nullable String error);

        String getAddress();

        void setAddress(String address);

        void setAddressError(@Nullable String error);

        String getCity();

        void setCity(String city);

        void setCityError(@Nullable String error);

        String getState();

        void setState(String state);

        void setStateError(@Nullable String error);

        String getZip();

        void setZip(String zip);

        void setZipError(@Nullable String error);

        String getDisplayedEmailAddress();

        void setDisplayedEmailAddress(String displayedEmailAddress);

        void setDisplayedEmailAddressError(@Nullable String error);

        String getPhoneNumber();

        void setPhoneNumber(String phoneNumber);

        void setPhoneNumberError(@Nullable String error);

        String getPhoneNumberExt();

        void setPhoneNumberExt(String phoneNumberExt);

        void setPhoneNumberExtError(@Nullable String error);

        /**
         * Salutation and Gender are nullable for both get and set, so the view can hold no
         * selection.
         */
        @Nullable
        Salutation getSalutation();

        void setSalutation(@Nullable Salutation salutation);

        void setSalutationError(@Nullable String error);

        @Nullable
        Gender getGender();

        void setGender(@Nullable Gender gender);

        void setGenderError(@Nullable String error);

        @Nullable
        Calendar getBirthday();

        void setBirthday(Calendar birthday);

        void setBirthdayError(@Nullable String error);

        String getMemberTitle();

        void setMemberTitle(String memberTitle);

        void setMemberTitleError(@Nullable String error);

        String getOrganizationName();

        void setOrganizationName(String organizationName);

        void setOrganizationNameError(@Nullable String error);

        void onGetAccountInformationError();

        String getInfo();

        void setInfo(String info);

        void setInfoError(@Nullable String error);

        /**
         * Tags are read as an array but written as a List, and they have no error setter.
         */
        String[] getTags();

        void setTags(List<String> tags);

        String getUrl();

        void setUrl(String url);

        void setUrlError(@Nullable String error);
    }
}
