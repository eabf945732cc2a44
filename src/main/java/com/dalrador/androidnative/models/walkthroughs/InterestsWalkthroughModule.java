/*
 * Walkthrough module whose featured entries hold an array of Interest objects in "data".
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Interest;
import com.google.gson.annotations.SerializedName;

public class InterestsWalkthroughModule extends WalkthroughModule {
    @Nullable
    @SerializedName("featured_entries")
    public FeaturedEntries featuredEntries;

    public class FeaturedEntries {
        public Interest[] data;
    }
}
