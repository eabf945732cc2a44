/*
 * Feed variant that binds BaseFeedFragment's view fields from the following-feed layout, with no
 * filter picker and no community-post button, and uses the following title.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;

public class FollowingFeedFragment extends BaseFeedFragment
{
    public static FollowingFeedFragment newInstance()
    {
        return new FollowingFeedFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_following_feed, container, false);
        mOverlayLoader = view.findViewById(R.id.following_feed_overlay_loader);
        mRecyclerView = view.findViewById(R.id.following_feed_recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.following_feed_recycler_view_pull_refresh);
        mCoordinatorLayout = view.findViewById(R.id.home_coordinator_layout);

        // Same action-button layout as the main feed, inflated with no parent; only the main, post
        // and stream buttons are bound here.
        View fabLayout = getLayoutInflater().inflate(R.layout.floating_action_menu_feed, null);
        mFab = fabLayout.findViewById(R.id.feed_fab);
        mCreatePostFab = fabLayout.findViewById(R.id.feed_fab_create_post);
        mCreateStreamFab = fabLayout.findViewById(R.id.feed_fab_create_stream);

        return view;
    }

    @Override
    public int getTitle()
    {
        return R.string.brand_profile_following_title;
    }
}
