/*
 * Gson model for a brand profile: its id, its name and an optional "brand_profile" object. That
 * object carries a header whose items each hold image URLs for web, large mobile and medium
 * mobile, and a list of navigation tabs. Every nested level is marked Nullable, so callers walk it
 * with a null check at each step.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandProfileResponse {

    public int id;
    public String name;
    @SerializedName("brand_profile") @Nullable
    public BrandProfile brandProfile;


    public class BrandProfile {
        @Nullable
        public Header header;
        @Nullable
        public List<NavigationItem> tabs;

        public class Header {
            @Nullable
            public List<BrandProfileHeaderItem> items;

            public class BrandProfileHeaderItem {
                @Nullable
                public Images images;

                public class Images {
                    public String web;
                    @SerializedName("mobile_large")
                    public String mobileLarge;
                    @SerializedName("mobile_medium")
                    public String mobileMedium;
                }
            }
        }

        /**
         * Each tab can hold its own tabs list of the same type, so navigation nests to any depth;
         * a null list ends the branch.
         */
        public class NavigationItem {
            public String name;
            public String type;
            public String url;
            @Nullable
            public List<NavigationItem> tabs;
        }
    }
}
