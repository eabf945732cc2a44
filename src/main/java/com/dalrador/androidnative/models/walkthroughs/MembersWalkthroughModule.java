/*
 * Walkthrough module whose featured entries hold an array of Membership objects in "data".
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

public class MembersWalkthroughModule extends WalkthroughModule {
    @Nullable
    @SerializedName("featured_entries")
    public FeaturedEntries featuredEntries;

    public class FeaturedEntries {
        public Membership[] data;
    }
}
