/*
 * Gson model for a failed account information update. The optional errors object holds one list of
 * messages per form field, mapped from JSON keys. Snake-case keys such as "phone_number_ext" or
 * "display_formal_name" are mapped through SerializedName; the other fields use their own names.
 * Any field whose key is absent in the JSON stays null, as does errors itself, so callers must
 * check each list before reading it.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInformationErrorResponse {

    @Nullable
    public Errors errors;

    /**
     * The field names here follow the ones in AccountInformationResponse.Data, so an error list
     * can be matched to the form field it belongs to.
     */
    public class Errors {
        @Nullable
        public List<String> name;
        @SerializedName("displayed_email_address") @Nullable
        public List<String> displayedEmailAddress;
        @SerializedName("display_formal_name") @Nullable
        public List<String> displayFormalName;
        @Nullable
        public List<String> info;
        @Nullable
        public List<String> url;
        @SerializedName("phone_number") @Nullable
        public List<String> phoneNumber;
        @SerializedName("phone_number_ext") @Nullable
        public List<String> phoneNumberExt;
        @Nullable
        public List<String> birthday;
        @Nullable
        public List<String> address;
        @Nullable
        public List<String> city;
        @Nullable
        public List<String> state;
        @Nullable
        public List<String> zip;
        @Nullable
        public List<String> salutation;
        @SerializedName("first_name") @Nullable
        public List<String> firstName;
        @SerializedName("middle_name") @Nullable
        public List<String> middleName;
        @SerializedName("last_name") @Nullable
        public List<String> lastName;
        @Nullable
        public List<String> gender;
        @Nullable
        public List<String> title;
    }
}
