/*
 * Walkthrough module whose featured entries hold an array of Group objects in "data".
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.google.gson.annotations.SerializedName;

public class GroupsWalkthroughModule extends WalkthroughModule {
    @Nullable
    @SerializedName("featured_entries")
    public FeaturedEntries featuredEntries;

    public class FeaturedEntries {
        public Group[] data;
    }
}
