/*
 * Describes a community as read from JSON: basic fields, optional nested groups of settings, and a
 * tier whose feature list drives hasFeature. Nested objects are nullable and stay null when
 * absent, so callers check them before reading. Social, Permissions and Streams use Boolean and
 * Integer wrappers, so a missing key reads as null rather than false or 0.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.models.walkthroughs.Walkthrough;
import com.google.gson.annotations.SerializedName;

public class Community {

    // region Sub-classes

    public class Walkthroughs {

        @SerializedName("initial_walkthrough")
        @Nullable
        public Walkthrough initialWalkthrough;

    }

    public class Support {

        public String email;
        @SerializedName("phone_number")
        public String phoneNumber;

    }

    public class Stripe {

        @SerializedName("publishable_key")
        public String publishableKey;

    }

    public class Stream {

        public String url;
        public String key;

    }

    public class Streams {

        /**
         * Null when the key is absent; no default limit is applied here.
         */
        @SerializedName("max_live_stream_limit")
        public Integer maxLiveStreamLimit;

    }

    public class Social {

        public Boolean facebook;
        public Boolean twitter;

    }

    public class Permissions {

        @SerializedName("can_users_create_groups")
        public Boolean canUsersCreateGroups;

        @SerializedName("can_users_connect_facebook")
        public Boolean canUsersConnectFacebook;

        @SerializedName("can_users_connect_twitter")
        public Boolean canUsersConnectTwitter;

        @SerializedName("requires_post_approval")
        public Boolean requiresPostApproval;

        @SerializedName("requires_comment_approval")
        public Boolean requiresCommentApproval;

    }

    // endregion

    // region Properties

    public Integer id;
    public String name;
    public String icon;
    public String subdomain;
    @SerializedName("app_icon")
    public String appIcon;
    @SerializedName("app_icon_bw")
    public String appIconBw;
    /**
     * isPublic and the two flags after it are primitive, so a missing key reads as false, unlike
     * the nullable Boolean wrappers in Social and Permissions.
     */
    @SerializedName("is_public")
    public boolean isPublic;
    @SerializedName("is_brand_home_visible")
    public boolean isBrandHomeVisible;
    @SerializedName("use_recaptcha")
    public boolean useRecaptcha;
    @SerializedName("default_invite_role")
    @Nullable
    public Role defaultInviteRole;
    @Nullable
    public Social social;
    @Nullable
    public Stream stream;
    @Nullable
    public Streams streams;
    @Nullable
    public Stripe stripe;
    @Nullable
    public Support support;
    @Nullable
    public Walkthroughs walkthroughs;
    @Nullable
    public Permissions permissions;
    @Nullable
    public CommunityTier tier;
    @SerializedName("cover_photo")
    @Nullable
    public CoverPhoto coverPhoto;

    // endregion

    public boolean hasFeature(FeatureTypes feature) {
        // Matches feature.toString() exactly and case-sensitively against the tier's strings: with
        // features ["a", "b"], a feature printing "b" gives true and "B" gives false. A community
        // with no tier has no features.
        if (tier != null) {
            return tier.features.contains(feature.toString());
        } else {
            return false;
        }
    }

}
