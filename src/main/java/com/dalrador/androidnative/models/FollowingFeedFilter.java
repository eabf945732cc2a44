package com.dalrador.androidnative.models;

import android.content.Context;

import com.dalrador.androidnative.R;

/**
 * FollowingFeedFilter.java
 *
 * @description Represents a following feed filter that is passed to the API
 */
public class FollowingFeedFilter extends Filter {
    // Constructors
    public FollowingFeedFilter(Context context) {
        // The query value "following" is fixed here and sent to the API, while the label is read
        // from resources at construction time.
        setData(context.getResources().getString(R.string.filter_feed_following), "following");
    }
}
