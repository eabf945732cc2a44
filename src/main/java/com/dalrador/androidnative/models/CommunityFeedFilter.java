/*
 * A Filter whose label is the localized community-feed string, passed with an empty second value
 * to Filter.setData.
 */
package com.dalrador.androidnative.models;

import android.content.Context;

import com.dalrador.androidnative.R;

public class CommunityFeedFilter extends Filter {

    public CommunityFeedFilter(Context context) {
        setData(
                context.getResources().getString(R.string.filter_feed_community),
                ""
        );
    }
}
