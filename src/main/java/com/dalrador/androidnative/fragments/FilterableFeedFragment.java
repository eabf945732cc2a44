/*
 * Main feed variant that binds BaseFeedFragment's view fields from the fragment_feed layout,
 * including its filter picker and the community-post action button, and uses the feed title.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;

public class FilterableFeedFragment extends BaseFeedFragment
{
    public static FilterableFeedFragment newInstance()
    {
        return new FilterableFeedFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        mOverlayLoader = view.findViewById(R.id.feed_overlay_loader);
        mRecyclerView = view.findViewById(R.id.feed_recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.feed_recycler_view_pull_refresh);
        mCoordinatorLayout = view.findViewById(R.id.home_coordinator_layout);

        mFilterSelectView = view.findViewById(R.id.feed_filter_select_view);

        // The action buttons come from a separate layout inflated with no parent, so they are not
        // part of the returned view.
        View fabLayout = getLayoutInflater().inflate(R.layout.floating_action_menu_feed, null);
        mFab = fabLayout.findViewById(R.id.feed_fab);
        mCreatePostFab = fabLayout.findViewById(R.id.feed_fab_create_post);
        mCreateCommunityPostFab = fabLayout.findViewById(R.id.feed_fab_create_community_post);
        mCreateStreamFab = fabLayout.findViewById(R.id.feed_fab_create_stream);
        return view;
    }

    @Override
    public int getTitle()
    {
        return R.string.title_activity_feed;
    }
}
