/*
 * Gson model for the account information payload under "data". It holds the member's profile
 * fields as strings, plus interest and tag lists. JSON keys in snake case are mapped through
 * SerializedName.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInformationResponse {

    @Nullable
    public Data data;

    public class Data {
        public List<String> interests;
        public List<String> tags;
        @SerializedName("organization_name")
        public String organizationName;
        @SerializedName("middle_name")
        public String middleName;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("first_name")
        public String firstName;
        @Nullable
        public String birthday;
        public String gender;
        public String title;
        public String info;
        public String url;
        @SerializedName("phone_number")
        public String phoneNumber;
        @SerializedName("phone_number_ext")
        public String phoneNumberExt;
        public String address;
        public String city;
        public String state;
        public String zip;
        public String salutation;
        @SerializedName("displayed_email_address")
        public String displayedEmailAddress;
        /**
         * This is a primitive boolean, so a missing key leaves it false, while every String or
         * List field here stays null.
         */
        @SerializedName("display_formal_name")
        public boolean displayFormalName;
    }
}
