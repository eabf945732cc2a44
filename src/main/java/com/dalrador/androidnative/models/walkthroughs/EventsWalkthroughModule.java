/*
 * Walkthrough module whose featured entries hold an array of Event objects in "data".
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Event;
import com.google.gson.annotations.SerializedName;

public class EventsWalkthroughModule extends WalkthroughModule {
    @Nullable
    @SerializedName("featured_entries")
    public FeaturedEntries featuredEntries;

    public class FeaturedEntries {
        public Event[] data;
    }
}
