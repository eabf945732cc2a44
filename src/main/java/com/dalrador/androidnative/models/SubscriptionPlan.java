/*
 * Gson model for a subscription plan with its amount, interval, duration, trial days and
 * membership type, optionally linked to a group, a community and a Stripe plan id.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SubscriptionPlan {

    public int id;
    public String amount;
    public String interval;
    public int duration;

    public String name;

    @SerializedName("trial_period_days")
    public int trialPeriodDays;

    @Nullable
    public Stripe stripe;

    @SerializedName("membership_type")
    public String membershipType;

    @Nullable
    public Group group;

    @Nullable
    public Community community;

    /**
     * The Stripe plan id sits at stripe.plan.id, and both levels are nullable, so each must be
     * checked before reading the id.
     */
    public class Stripe {
        @Nullable
        public Plan plan;

        public class Plan {
            public String id;
        }
    }
}
