/*
 * Binds the community feed layout's loader, list, pull-to-refresh and coordinator views into the
 * inherited fields, and reads the floating action buttons from a separately inflated menu layout.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.layout.ResponsiveFloatingActionMenu;
import com.dalrador.androidnative.views.OverlayLoader;
import com.github.clans.fab.FloatingActionButton;

public class CommunityFeedFragment extends BaseFeedFragment {

    /**
     * @return A new instance of this fragment
     */
    public static CommunityFeedFragment newInstance() {
        return new CommunityFeedFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community_feed, container, false);

        mOverlayLoader = rootView.findViewById(R.id.community_feed_overlay_loader);
        mRecyclerView = rootView.findViewById(R.id.community_feed_recycler_view);
        mSwipeRefreshLayout = rootView.findViewById(R.id.community_feed_recycler_view_pull_refresh);
        mCoordinatorLayout = rootView.findViewById(R.id.home_coordinator_layout);

        // FAB
        View fabView = getLayoutInflater().inflate(R.layout.floating_action_menu_feed, null);
        mFab = fabView.findViewById(R.id.feed_fab);
        mCreatePostFab = fabView.findViewById(R.id.feed_fab_create_post);
        mCreateCommunityPostFab = fabView.findViewById(R.id.feed_fab_create_community_post);
        mCreateStreamFab = fabView.findViewById(R.id.feed_fab_create_stream);

        return rootView;
    }

    @Override
    public int getTitle() {
        return R.string.brand_profile_community_title;
    }
}
