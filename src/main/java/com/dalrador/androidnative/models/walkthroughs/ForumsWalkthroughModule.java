/*
 * Walkthrough module whose featured entries hold an array of Forum objects in "data".
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Forum;
import com.google.gson.annotations.SerializedName;

public class ForumsWalkthroughModule extends WalkthroughModule {
    @Nullable
    @SerializedName("featured_entries")
    public FeaturedEntries featuredEntries;

    public class FeaturedEntries {
        public Forum[] data;
    }
}
