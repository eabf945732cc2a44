/*
 * Walkthrough module whose "featured_entries" maps to a class with no fields, so none of that
 * entry data is kept.
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class CompletionWalkthroughModule extends WalkthroughModule {
    @Nullable
    @SerializedName("featured_entries")
    public FeaturedEntries featuredEntries;

    private class FeaturedEntries {
    }
}
