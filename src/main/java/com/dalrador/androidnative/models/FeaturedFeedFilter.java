package com.dalrador.androidnative.models;

import android.content.Context;

import com.dalrador.androidnative.R;

/**
 * FeaturedFeedFilter.java
 *
 * @description Represents a Featured feed filter that is passed to the API
 */
public class FeaturedFeedFilter extends Filter {
    // Constructors
    public FeaturedFeedFilter(Context context) {
        // The query value "featured_feed" is the string sent to the API; the display name comes
        // from resources so it can be localized without changing the query.
        setData(context.getResources().getString(R.string.filter_feed_featured), "featured_feed");
    }
}
